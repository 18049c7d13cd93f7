/*
 * Holds one accounting-statistics record and converts it to and from the protobuf wire format. The
 * record has two nested BInteger values for input and output octets, a lost-packet counter, and
 * connection, unique-MAC and unique-account counts. Parsing goes through PARSER, which every
 * static parseFrom overload uses; PARSER calls the stream constructor, which fills the fields tag
 * by tag. The nested Builder collects values, and buildPartial copies them into a new instance
 * that is not changed afterwards. writeTo and getSerializedSize skip fields left at their
 * defaults, and equals and hashCode compare the same fields plus any unknown fields kept from
 * parsing.
 */
package org.cyberix.wifi.customer.proto;

import java.nio.ByteBuffer;

/**
 * <pre>
 *   Статистика аккаунтингов
 * </pre>
 *
 * Protobuf type {@code AcctStats}
 */
public final class AcctStats extends
        com.google.protobuf.GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:AcctStats)
        AcctStatsOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use AcctStats.newBuilder() to construct.
    private AcctStats(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // Only Builder.buildPartial calls this, and it assigns every field of the new instance
        // right after.
        super(builder);
    }

    /**
     * Fields keep their Java defaults (null nested messages, zero counters), which is the state of
     * DEFAULT_INSTANCE and the starting point for the parsing constructor.
     */
    private AcctStats() {
    }

    @Override
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        // Returns a fresh instance in the same empty state as DEFAULT_INSTANCE.
        return new AcctStats();
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0 marks the end of input, or until parseUnknownField returns false for
     * a tag it cannot skip; either one ends the loop.
     */
    private AcctStats(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        this();
        // The registry is required even though no case below uses extensions.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                com.google.protobuf.UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs field number and wire type as number * 8 + type, so field 1 as a
                // length-delimited message gives 1 * 8 + 2 = 10, and field 3 as a varint gives 3 *
                // 8 + 0 = 24.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        BInteger.Builder subBuilder = null;
                        // If field 1 occurs more than once in the input, the earlier value is
                        // merged with the new one rather than replaced, so sub-fields set only in
                        // the first occurrence survive.
                        if (inputOctets_ != null) {
                            subBuilder = inputOctets_.toBuilder();
                        }
                        inputOctets_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(inputOctets_);
                            inputOctets_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 18: {
                        BInteger.Builder subBuilder = null;
                        // Field 2 follows the same merge-on-repeat rule as field 1.
                        if (outputOctets_ != null) {
                            subBuilder = outputOctets_.toBuilder();
                        }
                        outputOctets_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(outputOctets_);
                            outputOctets_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 24: {

                        // For scalar fields a repeated occurrence simply overwrites the earlier
                        // value. The uint64 is stored in a signed long, so wire values above
                        // Long.MAX_VALUE read back as negative numbers.
                        lostPackets_ = input.readUInt64();
                        break;
                    }
                    case 32: {

                        // The uint32 is kept in a signed int: a wire value of 3000000000 reads
                        // back as -1294967296.
                        connections_ = input.readUInt32();
                        break;
                    }
                    case 40: {

                        uniqueMac_ = input.readUInt32();
                        break;
                    }
                    case 48: {

                        uniqueAccounts_ = input.readUInt32();
                        break;
                    }
                    default: {
                        // Unrecognised tags are stored in unknownFields instead of being dropped,
                        // so writeTo emits them again and a message from a newer schema keeps its
                        // extra fields.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaching this lets a caller recover the fields read before the error, as
            // Builder.mergeFrom does.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Any other I/O failure is wrapped so callers of the parser see one exception type.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partially parsed message carries the
            // unknown fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lives in Stats and is what reflective access and the accessor table work
        // from.
        return Stats.internal_static_AcctStats_descriptor;
    }

    @Override
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table is set up lazily on first use, binding the message and builder
        // classes to the descriptor.
        return Stats.internal_static_AcctStats_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AcctStats.class, AcctStats.Builder.class);
    }

    /**
     * Field numbers match the tags in the parsing constructor, the numbers passed to writeTo and
     * the mixing in hashCode.
     */
    public static final int INPUTOCTETS_FIELD_NUMBER = 1;
    private BInteger inputOctets_;

    public boolean hasInputOctets() {
        // Only the two message fields track presence, by null; scalar fields have no separate
        // "unset" state.
        return inputOctets_ != null;
    }

    public BInteger getInputOctets() {
        // Never returns null: an absent field reads as the BInteger default instance, so use
        // hasInputOctets to tell absent from default.
        return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
    }

    public BIntegerOrBuilder getInputOctetsOrBuilder() {
        return getInputOctets();
    }

    public static final int OUTPUTOCTETS_FIELD_NUMBER = 2;
    private BInteger outputOctets_;

    public boolean hasOutputOctets() {
        return outputOctets_ != null;
    }

    public BInteger getOutputOctets() {
        // Same null-to-default rule as getInputOctets.
        return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
    }

    public BIntegerOrBuilder getOutputOctetsOrBuilder() {
        return getOutputOctets();
    }

    public static final int LOSTPACKETS_FIELD_NUMBER = 3;
    private long lostPackets_;

    public long getLostPackets() {
        // May be negative when the wire value exceeded Long.MAX_VALUE.
        return lostPackets_;
    }

    public static final int CONNECTIONS_FIELD_NUMBER = 4;
    private int connections_;

    public int getConnections() {
        // Negative when the wire value exceeded Integer.MAX_VALUE.
        return connections_;
    }

    public static final int UNIQUEMAC_FIELD_NUMBER = 5;
    private int uniqueMac_;

    public int getUniqueMac() {
        return uniqueMac_;
    }

    public static final int UNIQUEACCOUNTS_FIELD_NUMBER = 6;
    private int uniqueAccounts_;

    public int getUniqueAccounts() {
        return uniqueAccounts_;
    }

    /**
     * Tri-state cache: -1 not yet checked, 0 known invalid, 1 known valid.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // There are no required fields, so nothing can fail and the check caches 1 straight away.
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // Fields are written in ascending field number, and absent messages and zero scalars are
        // skipped, so an all-default record produces no bytes apart from its unknown fields.
        if (inputOctets_ != null) {
            output.writeMessage(1, getInputOctets());
        }
        if (outputOctets_ != null) {
            output.writeMessage(2, getOutputOctets());
        }
        if (lostPackets_ != 0L) {
            output.writeUInt64(3, lostPackets_);
        }
        if (connections_ != 0) {
            output.writeUInt32(4, connections_);
        }
        if (uniqueMac_ != 0) {
            output.writeUInt32(5, uniqueMac_);
        }
        if (uniqueAccounts_ != 0) {
            output.writeUInt32(6, uniqueAccounts_);
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // A value of -1 means not yet computed; the cache stays correct because fields never
        // change after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (inputOctets_ != null) {
            // Each term counts tag, length prefix and body. For example, connections = 5 adds 2
            // bytes: one tag byte for field 4 and one varint byte for the value.
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(1, getInputOctets());
        }
        if (outputOctets_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(2, getOutputOctets());
        }
        if (lostPackets_ != 0L) {
            size += com.google.protobuf.CodedOutputStream
                    .computeUInt64Size(3, lostPackets_);
        }
        if (connections_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeUInt32Size(4, connections_);
        }
        if (uniqueMac_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeUInt32Size(5, uniqueMac_);
        }
        if (uniqueAccounts_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeUInt32Size(6, uniqueAccounts_);
        }
        // Unknown fields must be counted here as well, since writeTo emits them.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AcctStats)) {
            // Objects that are not AcctStats fall back to the superclass comparison.
            return super.equals(obj);
        }
        AcctStats other = (AcctStats) obj;

        // Presence is compared first, so an unset field never equals one explicitly set to the
        // default BInteger.
        if (hasInputOctets() != other.hasInputOctets()) return false;
        if (hasInputOctets()) {
            if (!getInputOctets()
                    .equals(other.getInputOctets())) return false;
        }
        if (hasOutputOctets() != other.hasOutputOctets()) return false;
        if (hasOutputOctets()) {
            if (!getOutputOctets()
                    .equals(other.getOutputOctets())) return false;
        }
        // Scalars are compared by value alone; an omitted field and one set to zero are
        // indistinguishable.
        if (getLostPackets()
                != other.getLostPackets()) return false;
        if (getConnections()
                != other.getConnections()) return false;
        if (getUniqueMac()
                != other.getUniqueMac()) return false;
        if (getUniqueAccounts()
                != other.getUniqueAccounts()) return false;
        // Two records with equal known fields still differ if they kept different unknown fields.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not computed yet, so a record whose hash really is 0 recomputes it on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor keeps records of other message types with the same field values
        // from hashing alike.
        hash = (19 * hash) + getDescriptor().hashCode();
        // Message fields count only when present, while scalars always count; this matches equals,
        // where zero and unset scalars are the same.
        if (hasInputOctets()) {
            hash = (37 * hash) + INPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getInputOctets().hashCode();
        }
        if (hasOutputOctets()) {
            hash = (37 * hash) + OUTPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getOutputOctets().hashCode();
        }
        hash = (37 * hash) + LOSTPACKETS_FIELD_NUMBER;
        // hashLong folds the 64-bit counter into an int so both halves affect the hash.
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
                getLostPackets());
        hash = (37 * hash) + CONNECTIONS_FIELD_NUMBER;
        hash = (53 * hash) + getConnections();
        hash = (37 * hash) + UNIQUEMAC_FIELD_NUMBER;
        hash = (53 * hash) + getUniqueMac();
        hash = (37 * hash) + UNIQUEACCOUNTS_FIELD_NUMBER;
        hash = (53 * hash) + getUniqueAccounts();
        // Unknown fields are part of the hash, just as they are part of equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static AcctStats parseFrom(
            ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // The byte-oriented overloads report bad input as InvalidProtocolBufferException directly
        // from PARSER.
        return PARSER.parseFrom(data);
    }

    public static AcctStats parseFrom(
            ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AcctStats parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AcctStats parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AcctStats parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AcctStats parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AcctStats parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The stream overloads go through parseWithIOException, so a read failure surfaces as a
        // plain IOException instead of wrapped.
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AcctStats parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static AcctStats parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several records
        // can follow each other on one stream.
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static AcctStats parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static AcctStats parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AcctStats parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Gives a new, empty, stand-alone builder, not one tied to a parent.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // toBuilder on DEFAULT_INSTANCE takes its shortcut and returns a new empty builder without
        // merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(AcctStats prototype) {
        // Zero scalars and absent messages of the prototype are not copied, since mergeFrom skips
        // them.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so it is skipped.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is notified through onChanged when this builder is modified while nested
        // inside another builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * <pre>
     *   Статистика аккаунтингов
     * </pre>
     *
     * Protobuf type {@code AcctStats}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:AcctStats)
            AcctStatsOrBuilder {
        /**
         * Builder and message share one descriptor from Stats.
         */
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return Stats.internal_static_AcctStats_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Stats.internal_static_AcctStats_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AcctStats.class, AcctStats.Builder.class);
        }

        // Construct using AcctStats.newBuilder()
        private Builder() {
            // Builders start empty; a parent-less builder reports changes to no one.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // When a nested field builder exists it is dropped too, so the next access starts
            // again from the default instead of reusing old sub-state.
            super.clear();
            if (inputOctetsBuilder_ == null) {
                inputOctets_ = null;
            } else {
                inputOctets_ = null;
                inputOctetsBuilder_ = null;
            }
            if (outputOctetsBuilder_ == null) {
                outputOctets_ = null;
            } else {
                outputOctets_ = null;
                outputOctetsBuilder_ = null;
            }
            lostPackets_ = 0L;

            connections_ = 0;

            uniqueMac_ = 0;

            uniqueAccounts_ = 0;

            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return Stats.internal_static_AcctStats_descriptor;
        }

        @Override
        public AcctStats getDefaultInstanceForType() {
            return AcctStats.getDefaultInstance();
        }

        @Override
        public AcctStats build() {
            // AcctStats.isInitialized has no failing check, so build returns the same result as
            // buildPartial and never throws here.
            AcctStats result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public AcctStats buildPartial() {
            // When a nested field builder is active, its build() snapshot is used instead of the
            // plain field, which it has set to null.
            AcctStats result = new AcctStats(this);
            if (inputOctetsBuilder_ == null) {
                result.inputOctets_ = inputOctets_;
            } else {
                result.inputOctets_ = inputOctetsBuilder_.build();
            }
            if (outputOctetsBuilder_ == null) {
                result.outputOctets_ = outputOctets_;
            } else {
                result.outputOctets_ = outputOctetsBuilder_.build();
            }
            result.lostPackets_ = lostPackets_;
            result.connections_ = connections_;
            result.uniqueMac_ = uniqueMac_;
            result.uniqueAccounts_ = uniqueAccounts_;
            // onBuilt marks the builder as clean so later edits are reported to a parent.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // Other AcctStats instances take the typed path below; any other message type is
            // merged reflectively by the superclass.
            if (other instanceof AcctStats) {
                return mergeFrom((AcctStats) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(AcctStats other) {
            // The identity check with the default instance skips a merge that would change
            // nothing.
            if (other == AcctStats.getDefaultInstance()) return this;
            if (other.hasInputOctets()) {
                mergeInputOctets(other.getInputOctets());
            }
            if (other.hasOutputOctets()) {
                mergeOutputOctets(other.getOutputOctets());
            }
            // Only nonzero scalars override, so merging a record with connections 0 into a builder
            // holding 7 keeps 7; call clearConnections to reset it.
            if (other.getLostPackets() != 0L) {
                setLostPackets(other.getLostPackets());
            }
            if (other.getConnections() != 0) {
                setConnections(other.getConnections());
            }
            if (other.getUniqueMac() != 0) {
                setUniqueMac(other.getUniqueMac());
            }
            if (other.getUniqueAccounts() != 0) {
                setUniqueAccounts(other.getUniqueAccounts());
            }
            // Unknown fields accumulate rather than replace, and onChanged tells any parent
            // builder about the update.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Always true, matching the message, since the record has no required fields.
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // Parses a whole record and then merges it, instead of reading straight into this
            // builder.
            AcctStats parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The partial record attached by the parsing constructor is recovered here; the
                // finally block merges it before the unwrapped IOException leaves, so fields read
                // before the error are kept.
                parsedMessage = (AcctStats) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * At most one of these two holds the value: once inputOctetsBuilder_ exists it owns the
         * value and inputOctets_ is set to null.
         */
        private BInteger inputOctets_;
        private com.google.protobuf.SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> inputOctetsBuilder_;

        public boolean hasInputOctets() {
            // True as soon as a field builder exists, even if nothing was set; calling
            // getInputOctetsBuilder alone makes the field present and it will be written.
            return inputOctetsBuilder_ != null || inputOctets_ != null;
        }

        public BInteger getInputOctets() {
            if (inputOctetsBuilder_ == null) {
                // Falls back to the default instance so callers never get null.
                return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
            } else {
                return inputOctetsBuilder_.getMessage();
            }
        }

        /**
         * Null is rejected on the plain path; in field-builder mode the value goes to setMessage.
         */
        public Builder setInputOctets(BInteger value) {
            if (inputOctetsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                inputOctets_ = value;
                onChanged();
            } else {
                inputOctetsBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setInputOctets(
                BInteger.Builder builderForValue) {
            if (inputOctetsBuilder_ == null) {
                // build() takes a snapshot, so later edits to builderForValue do not reach this
                // record.
                inputOctets_ = builderForValue.build();
                onChanged();
            } else {
                inputOctetsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeInputOctets(BInteger value) {
            if (inputOctetsBuilder_ == null) {
                if (inputOctets_ != null) {
                    // An existing value is merged field by field with the incoming one; with
                    // nothing set yet, the incoming value is taken as is.
                    inputOctets_ =
                            BInteger.newBuilder(inputOctets_).mergeFrom(value).buildPartial();
                } else {
                    inputOctets_ = value;
                }
                onChanged();
            } else {
                // In field-builder mode the merge goes into the nested builder, whose changes
                // appear at the next buildPartial.
                inputOctetsBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearInputOctets() {
            if (inputOctetsBuilder_ == null) {
                inputOctets_ = null;
                onChanged();
            } else {
                // Dropping the field builder also makes hasInputOctets false again.
                inputOctets_ = null;
                inputOctetsBuilder_ = null;
            }

            return this;
        }

        public BInteger.Builder getInputOctetsBuilder() {

            // Switches to field-builder mode; edits made through the returned builder show up in
            // this record without further calls.
            onChanged();
            return getInputOctetsFieldBuilder().getBuilder();
        }

        public BIntegerOrBuilder getInputOctetsOrBuilder() {
            // Prefers the live nested builder so callers see edits made through it.
            if (inputOctetsBuilder_ != null) {
                return inputOctetsBuilder_.getMessageOrBuilder();
            } else {
                return inputOctets_ == null ?
                        BInteger.getDefaultInstance() : inputOctets_;
            }
        }

        private com.google.protobuf.SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getInputOctetsFieldBuilder() {
            if (inputOctetsBuilder_ == null) {
                // The field builder is created lazily, seeded with the current value or the
                // default, and linked to this builder's parent so nested edits mark it changed.
                inputOctetsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getInputOctets(),
                        getParentForChildren(),
                        isClean());
                // Clearing the plain field leaves the new field builder as the single owner of the
                // value.
                inputOctets_ = null;
            }
            return inputOctetsBuilder_;
        }

        private BInteger outputOctets_;
        /**
         * The output-octets state follows the same ownership rule as the input-octets pair above.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputOctetsBuilder_;

        public boolean hasOutputOctets() {
            // Becomes true through getOutputOctetsBuilder alone, as with the input-octets field.
            return outputOctetsBuilder_ != null || outputOctets_ != null;
        }

        public BInteger getOutputOctets() {
            if (outputOctetsBuilder_ == null) {
                return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
            } else {
                return outputOctetsBuilder_.getMessage();
            }
        }

        public Builder setOutputOctets(BInteger value) {
            if (outputOctetsBuilder_ == null) {
                // Null is rejected on the plain path only.
                if (value == null) {
                    throw new NullPointerException();
                }
                outputOctets_ = value;
                onChanged();
            } else {
                outputOctetsBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setOutputOctets(
                BInteger.Builder builderForValue) {
            if (outputOctetsBuilder_ == null) {
                // A snapshot of builderForValue is stored, so later edits to it are not seen here.
                outputOctets_ = builderForValue.build();
                onChanged();
            } else {
                outputOctetsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeOutputOctets(BInteger value) {
            if (outputOctetsBuilder_ == null) {
                if (outputOctets_ != null) {
                    // Merges field by field with any existing value; with nothing set, the
                    // incoming value is taken as is.
                    outputOctets_ =
                            BInteger.newBuilder(outputOctets_).mergeFrom(value).buildPartial();
                } else {
                    outputOctets_ = value;
                }
                onChanged();
            } else {
                outputOctetsBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearOutputOctets() {
            if (outputOctetsBuilder_ == null) {
                outputOctets_ = null;
                onChanged();
            } else {
                // Removes the field builder as well, so the field reads as absent again.
                outputOctets_ = null;
                outputOctetsBuilder_ = null;
            }

            return this;
        }

        public BInteger.Builder getOutputOctetsBuilder() {

            // Edits through the returned builder reach this record without further calls.
            onChanged();
            return getOutputOctetsFieldBuilder().getBuilder();
        }

        public BIntegerOrBuilder getOutputOctetsOrBuilder() {
            if (outputOctetsBuilder_ != null) {
                return outputOctetsBuilder_.getMessageOrBuilder();
            } else {
                return outputOctets_ == null ?
                        BInteger.getDefaultInstance() : outputOctets_;
            }
        }

        private com.google.protobuf.SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputOctetsFieldBuilder() {
            if (outputOctetsBuilder_ == null) {
                // Created lazily, seeded with the current value; the plain field is then set to
                // null so only one of the two holds it.
                outputOctetsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getOutputOctets(),
                        getParentForChildren(),
                        isClean());
                outputOctets_ = null;
            }
            return outputOctetsBuilder_;
        }

        private long lostPackets_;

        public long getLostPackets() {
            return lostPackets_;
        }

        /**
         * Accepts any long; it is written as an unsigned 64-bit varint, so a negative value takes
         * the full 10 bytes on the wire.
         */
        public Builder setLostPackets(long value) {

            lostPackets_ = value;
            onChanged();
            return this;
        }

        public Builder clearLostPackets() {

            // Zero drops the field from the serialized output.
            lostPackets_ = 0L;
            onChanged();
            return this;
        }

        private int connections_;

        public int getConnections() {
            return connections_;
        }

        /**
         * Written with writeUInt32, so -1 goes on the wire as 4294967295 in five varint bytes.
         */
        public Builder setConnections(int value) {

            connections_ = value;
            onChanged();
            return this;
        }

        public Builder clearConnections() {

            // Zero is the default and is not written out.
            connections_ = 0;
            onChanged();
            return this;
        }

        private int uniqueMac_;

        public int getUniqueMac() {
            return uniqueMac_;
        }

        /**
         * Same unsigned encoding as setConnections: a negative int becomes a large unsigned wire
         * value.
         */
        public Builder setUniqueMac(int value) {

            uniqueMac_ = value;
            onChanged();
            return this;
        }

        public Builder clearUniqueMac() {

            // Resets to zero, so the field is omitted from output.
            uniqueMac_ = 0;
            onChanged();
            return this;
        }

        private int uniqueAccounts_;

        public int getUniqueAccounts() {
            return uniqueAccounts_;
        }

        /**
         * Same unsigned 32-bit encoding as the other counters.
         */
        public Builder setUniqueAccounts(int value) {

            uniqueAccounts_ = value;
            onChanged();
            return this;
        }

        public Builder clearUniqueAccounts() {

            // Resets to zero, so the field is omitted from output.
            uniqueAccounts_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            // Replaces all kept unknown fields at once, unlike mergeUnknownFields which adds to
            // them.
            return (Builder) super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:AcctStats)
    }

    // @@protoc_insertion_point(class_scope:AcctStats)
    private static final AcctStats DEFAULT_INSTANCE;

    static {
        // The default instance has every field unset; newBuilder, toBuilder and mergeFrom compare
        // against it by identity.
        DEFAULT_INSTANCE = new AcctStats();
    }

    public static AcctStats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<AcctStats>
            PARSER = new com.google.protobuf.AbstractParser<AcctStats>() {
        @Override
        public AcctStats parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return new AcctStats(input, extensionRegistry);
        }
    };

    /**
     * Exposed so other messages that contain AcctStats can read it, as this class reads BInteger
     * through BInteger.parser().
     */
    public static com.google.protobuf.Parser<AcctStats> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<AcctStats> getParserForType() {
        return PARSER;
    }

    @Override
    public AcctStats getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
