/*
 * Holds one statistics record with five fields and converts it to and from the Protocol Buffers
 * wire format: an int32 ssidtype, two nested BInteger messages (inputOctets, outputOctets) and two
 * uint64 counters (unicMac, unicLogin). Parsing goes through the static PARSER, whose
 * parsePartialFrom calls the private stream constructor; that constructor reads tags until end of
 * input, and every public parseFrom overload delegates to PARSER. Building goes the other way.
 * newBuilder or toBuilder returns a mutable Builder whose setters and merge methods change its own
 * copies of the fields, and buildPartial copies them into a new immutable message. The message
 * memoizes its serialized size and hash code after the first computation. Descriptors and field
 * accessor tables come from Stats.
 */
package org.cyberix.wifi.customer.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type DomainSsidTypeStatItem
 */
public final class DomainSsidTypeStatItem extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:DomainSsidTypeStatItem)
        DomainSsidTypeStatItemOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use DomainSsidTypeStatItem.newBuilder() to construct.
    private DomainSsidTypeStatItem(GeneratedMessageV3.Builder<?> builder) {
        // Only Builder.buildPartial calls this constructor, and it then assigns every field
        // directly. The superclass call takes over the builder's unknown fields.
        super(builder);
    }
    /**
     * Leaves every field at its Java default (0, 0L, null). That state is exactly the default
     * instance, and it is also where the stream constructor starts before reading.
     */
    private DomainSsidTypeStatItem() {
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        // Library hook that returns a fresh empty message. The parameter carries no data; its
        // private type limits who can call the method.
        return new DomainSsidTypeStatItem();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Holds every tag the stream constructor did not recognise, so writeTo emits them again
        // and a parse-then-serialize round trip keeps them.
        return this.unknownFields;
    }

    private DomainSsidTypeStatItem(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starting from the no-arg constructor means any field absent from the input keeps its
        // zero or null default.
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Collects unrecognised fields during the loop. The finally block turns them into
        // this.unknownFields whether parsing succeeds or fails.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns (fieldNumber << 3) | wireType, or 0 at end of input. The cases
                // below follow from that: 8 = field 1 varint (1<<3|0), 18 = field 2
                // length-delimited (2<<3|2), 26 = field 3 length-delimited, 32 = field 4 varint,
                // 40 = field 5 varint.
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 marks the end of the input or of the current length limit, so the loop
                    // stops with whatever fields were read.
                    case 0:
                        done = true;
                        break;
                    case 8: {

                        ssidtype_ = input.readInt32();
                        break;
                    }
                    case 18: {
                        // When inputOctets occurs more than once, the later occurrence is merged
                        // into the earlier one rather than replacing it. The earlier value becomes
                        // a builder, the newly read message is merged over it, and buildPartial
                        // keeps the result without an initialization check.
                        BInteger.Builder subBuilder = null;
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
                    case 26: {
                        // Same repeated-occurrence merge as field 2, applied to outputOctets.
                        BInteger.Builder subBuilder = null;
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
                    case 32: {

                        // The uint64 lands in a signed long, so wire values above Long.MAX_VALUE
                        // read back as negative numbers. The bit pattern is unchanged and
                        // writeUInt64 restores it.
                        unicMac_ = input.readUInt64();
                        break;
                    }
                    case 40: {

                        unicLogin_ = input.readUInt64();
                        break;
                    }
                    default: {
                        // parseUnknownField stores the field in unknownFields. It returns false
                        // for an end-group tag, which ends this message's loop.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception.
            // Builder.mergeFrom(CodedInputStream) uses it to keep the fields read before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped in InvalidProtocolBufferException carrying the same
            // partial message, so callers handle one exception type.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on failure too, so the partial message attached to the
            // exception also has its unknown fields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        // This descriptor is also mixed into hashCode and used by reflective field access.
        return Stats.internal_static_DomainSsidTypeStatItem_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized links each descriptor field to the matching getters and
        // setters on the message and on Builder. The linking happens on first use.
        return Stats.internal_static_DomainSsidTypeStatItem_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        DomainSsidTypeStatItem.class, Builder.class);
    }

    /**
     * The field numbers must match the tags handled in the stream constructor and in writeTo.
     * hashCode also mixes them in.
     */
    public static final int SSIDTYPE_FIELD_NUMBER = 1;
    private int ssidtype_;
    /**
     * <code>int32 ssidtype = 1;</code>
     * @return The ssidtype.
     */
    @Override
    public int getSsidtype() {
        return ssidtype_;
    }

    public static final int INPUTOCTETS_FIELD_NUMBER = 2;
    private BInteger inputOctets_;
    /**
     * <pre>
     * Входящий объем данных
     * </pre>
     *
     * <code>.BInteger inputOctets = 2;</code>
     * @return Whether the inputOctets field is set.
     */
    @Override
    public boolean hasInputOctets() {
        // Presence of a message field is tracked by null. The scalar fields have no presence, so a
        // stored zero cannot be told apart from unset.
        return inputOctets_ != null;
    }
    /**
     * <pre>
     * Входящий объем данных
     * </pre>
     *
     * <code>.BInteger inputOctets = 2;</code>
     * @return The inputOctets.
     */
    @Override
    public BInteger getInputOctets() {
        // Never returns null: when the field is unset it returns the BInteger default instance.
        // Use hasInputOctets to tell unset from an explicitly set empty value.
        return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
    }
    /**
     * <pre>
     * Входящий объем данных
     * </pre>
     *
     * <code>.BInteger inputOctets = 2;</code>
     */
    @Override
    public BIntegerOrBuilder getInputOctetsOrBuilder() {
        // The stored message cannot change, so it serves as its own read-only view.
        return getInputOctets();
    }

    public static final int OUTPUTOCTETS_FIELD_NUMBER = 3;
    private BInteger outputOctets_;
    /**
     * <pre>
     * Исходящий объем данных
     * </pre>
     *
     * <code>.BInteger outputOctets = 3;</code>
     * @return Whether the outputOctets field is set.
     */
    @Override
    public boolean hasOutputOctets() {
        return outputOctets_ != null;
    }
    /**
     * <pre>
     * Исходящий объем данных
     * </pre>
     *
     * <code>.BInteger outputOctets = 3;</code>
     * @return The outputOctets.
     */
    @Override
    public BInteger getOutputOctets() {
        // Same null-to-default rule as getInputOctets: unset gives the BInteger default instance.
        return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
    }
    /**
     * <pre>
     * Исходящий объем данных
     * </pre>
     *
     * <code>.BInteger outputOctets = 3;</code>
     */
    @Override
    public BIntegerOrBuilder getOutputOctetsOrBuilder() {
        return getOutputOctets();
    }

    public static final int UNICMAC_FIELD_NUMBER = 4;
    private long unicMac_;
    /**
     * <pre>
     * Количество абонентов
     * </pre>
     *
     * <code>uint64 unicMac = 4;</code>
     * @return The unicMac.
     */
    @Override
    public long getUnicMac() {
        // The value is a uint64 held in a signed long. Use Long.toUnsignedString or the unsigned
        // compare methods when it may exceed 2^63-1.
        return unicMac_;
    }

    public static final int UNICLOGIN_FIELD_NUMBER = 5;
    private long unicLogin_;
    /**
     * <code>uint64 unicLogin = 5;</code>
     * @return The unicLogin.
     */
    @Override
    public long getUnicLogin() {
        return unicLogin_;
    }

    /**
     * Caches the answer of isInitialized: -1 means not yet computed and 1 means initialized. This
     * message has no required fields, and the shown code only ever stores 1, so the check always
     * yields true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Scalars are written only when non-zero, so a zero ssidtype, unicMac or unicLogin costs
        // no bytes. Message fields are written whenever set, even if empty. The conditions must
        // match getSerializedSize, because callers may size a buffer from it before calling
        // writeTo. Example: ssidtype 3 with nothing else set writes 0x08 0x03, two bytes.
        if (ssidtype_ != 0) {
            output.writeInt32(1, ssidtype_);
        }
        if (inputOctets_ != null) {
            output.writeMessage(2, getInputOctets());
        }
        if (outputOctets_ != null) {
            output.writeMessage(3, getOutputOctets());
        }
        if (unicMac_ != 0L) {
            output.writeUInt64(4, unicMac_);
        }
        if (unicLogin_ != 0L) {
            output.writeUInt64(5, unicLogin_);
        }
        // Unknown fields go after the known ones in field order 1 to 5, which keeps any
        // unrecognised data from the input.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed. Caching is valid because a built message never
        // changes its fields.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (ssidtype_ != 0) {
            // The computed size includes the one-byte tag. A negative int32 is sign-extended to 64
            // bits, so ssidtype -1 costs 11 bytes while ssidtype 3 costs 2.
            size += CodedOutputStream
                    .computeInt32Size(1, ssidtype_);
        }
        if (inputOctets_ != null) {
            // Counts tag, length prefix and nested size. An unset inputOctets adds nothing; a set
            // but empty one adds 2 bytes (tag 18 and length 0).
            size += CodedOutputStream
                    .computeMessageSize(2, getInputOctets());
        }
        if (outputOctets_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(3, getOutputOctets());
        }
        if (unicMac_ != 0L) {
            // A uint64 varint takes 1 to 10 bytes. For example, unicMac 300 needs two varint bytes
            // plus the tag, 3 in all.
            size += CodedOutputStream
                    .computeUInt64Size(4, unicMac_);
        }
        if (unicLogin_ != 0L) {
            size += CodedOutputStream
                    .computeUInt64Size(5, unicLogin_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DomainSsidTypeStatItem)) {
            // Any other type is left to the superclass comparison.
            return super.equals(obj);
        }
        DomainSsidTypeStatItem other = (DomainSsidTypeStatItem) obj;

        if (getSsidtype()
                != other.getSsidtype()) {
            return false;
        }
        // Presence is compared before contents. An unset inputOctets and one set to an empty
        // BInteger are therefore unequal, even though both getters return equal values.
        if (hasInputOctets() != other.hasInputOctets()) {
            return false;
        }
        if (hasInputOctets()) {
            if (!getInputOctets()
                    .equals(other.getInputOctets())) {
                return false;
            }
        }
        if (hasOutputOctets() != other.hasOutputOctets()) {
            return false;
        }
        if (hasOutputOctets()) {
            if (!getOutputOctets()
                    .equals(other.getOutputOctets())) {
                return false;
            }
        }
        if (getUnicMac()
                != other.getUnicMac()) {
            return false;
        }
        if (getUnicLogin()
                != other.getUnicLogin()) {
            return false;
        }
        // Unknown fields count toward equality. Two messages parsed from bytes that differ only in
        // unrecognised tags are unequal.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means the hash has not been computed. A hash that happens to equal 0 is simply
        // recomputed on each call and stays correct.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field adds its number times 37, then its value times 53, so one value placed in
        // different fields hashes differently. Message fields contribute only when set, matching
        // equals. Scalars always contribute, which agrees with equals because zero and unset are
        // the same state.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SSIDTYPE_FIELD_NUMBER;
        hash = (53 * hash) + getSsidtype();
        if (hasInputOctets()) {
            hash = (37 * hash) + INPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getInputOctets().hashCode();
        }
        if (hasOutputOctets()) {
            hash = (37 * hash) + OUTPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getOutputOctets().hashCode();
        }
        hash = (37 * hash) + UNICMAC_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit counter into an int by XOR-ing its high and low
        // halves.
        hash = (53 * hash) + Internal.hashLong(
                getUnicMac());
        hash = (37 * hash) + UNICLOGIN_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getUnicLogin());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static DomainSsidTypeStatItem parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The ByteBuffer, ByteString and byte-array overloads parse the whole input as one
        // message. They throw InvalidProtocolBufferException on malformed data.
        return PARSER.parseFrom(data);
    }
    public static DomainSsidTypeStatItem parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DomainSsidTypeStatItem parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DomainSsidTypeStatItem parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DomainSsidTypeStatItem parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DomainSsidTypeStatItem parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DomainSsidTypeStatItem parseFrom(InputStream input)
            throws IOException {
        // The stream overloads declare IOException, and parseWithIOException rethrows a stream
        // read failure as the original IOException rather than wrapping it.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static DomainSsidTypeStatItem parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static DomainSsidTypeStatItem parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read one after another from one stream. It returns null when the stream is already at
        // its end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static DomainSsidTypeStatItem parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DomainSsidTypeStatItem parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static DomainSsidTypeStatItem parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder takes the this == DEFAULT_INSTANCE branch, so a fresh builder
        // is empty and no merge runs.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DomainSsidTypeStatItem prototype) {
        // Starts from an empty builder and merges the prototype. Only its non-zero scalars and set
        // message fields are copied, which reproduces it exactly because everything else is
        // already at default.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Copying by mergeFrom is exact here: scalars it skips are zero, and a new Builder already
        // holds zero for them.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message is edited inside another message's builder. Changes made here are
        // then reported to that parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type DomainSsidTypeStatItem
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:DomainSsidTypeStatItem)
            DomainSsidTypeStatItemOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Stats.internal_static_DomainSsidTypeStatItem_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Stats.internal_static_DomainSsidTypeStatItem_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            DomainSsidTypeStatItem.class, Builder.class);
        }

        // Construct using DomainSsidTypeStatItem.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (DomainSsidTypeStatItem.alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // super.clear resets unknown fields, and each known field then returns to its default.
            // Dropping the nested field builders means a later getInputOctetsBuilder starts again
            // from an empty value.
            super.clear();
            ssidtype_ = 0;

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
            unicMac_ = 0L;

            unicLogin_ = 0L;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Stats.internal_static_DomainSsidTypeStatItem_descriptor;
        }

        @Override
        public DomainSsidTypeStatItem getDefaultInstanceForType() {
            return DomainSsidTypeStatItem.getDefaultInstance();
        }

        @Override
        public DomainSsidTypeStatItem build() {
            // isInitialized is always true for this message, so build and buildPartial return the
            // same result.
            DomainSsidTypeStatItem result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public DomainSsidTypeStatItem buildPartial() {
            // Scalars are copied by value and nested BInteger messages are immutable. When a field
            // builder is active it is built at this moment. Later changes to this builder
            // therefore do not reach the returned message, and the builder stays usable.
            DomainSsidTypeStatItem result = new DomainSsidTypeStatItem(this);
            result.ssidtype_ = ssidtype_;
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
            result.unicMac_ = unicMac_;
            result.unicLogin_ = unicLogin_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // Messages of this type take the typed fast path. Any other message goes to the
            // superclass's reflective merge, which expects a matching descriptor.
            if (other instanceof DomainSsidTypeStatItem) {
                return mergeFrom((DomainSsidTypeStatItem) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(DomainSsidTypeStatItem other) {
            // Merging the default instance cannot change anything, so it returns at once.
            if (other == DomainSsidTypeStatItem.getDefaultInstance()) {
                return this;
            }
            // Scalars merge by replacement, but only when the other value is non-zero. If this
            // builder has ssidtype 5, merging other with 0 keeps 5, while other with 7 gives 7.
            // Message fields merge field by field, and unknown fields are appended.
            if (other.getSsidtype() != 0) {
                setSsidtype(other.getSsidtype());
            }
            if (other.hasInputOctets()) {
                mergeInputOctets(other.getInputOctets());
            }
            if (other.hasOutputOctets()) {
                mergeOutputOctets(other.getOutputOctets());
            }
            if (other.getUnicMac() != 0L) {
                setUnicMac(other.getUnicMac());
            }
            if (other.getUnicLogin() != 0L) {
                setUnicLogin(other.getUnicLogin());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder in any state can be built.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            DomainSsidTypeStatItem parsedMessage = null;
            try {
                // parsePartialFrom reads one whole message from the stream, and that message is
                // then merged into this builder.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On failure the partly read message is recovered from the exception. The finally
                // block merges it before the rethrow, so this builder keeps the fields read up to
                // the error.
                parsedMessage = (DomainSsidTypeStatItem) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the failure came from
                // the stream, and otherwise the protocol exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        private int ssidtype_;
        /**
         * <code>int32 ssidtype = 1;</code>
         * @return The ssidtype.
         */
        @Override
        public int getSsidtype() {
            return ssidtype_;
        }
        /**
         * <code>int32 ssidtype = 1;</code>
         * @param value The ssidtype to set.
         * @return This builder for chaining.
         */
        public Builder setSsidtype(int value) {

            // Any int is accepted, including negatives, which serialize as 10-byte varints.
            ssidtype_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>int32 ssidtype = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearSsidtype() {

            ssidtype_ = 0;
            onChanged();
            return this;
        }

        /**
         * Only one of these two holds the value at a time. Once getInputOctetsFieldBuilder creates
         * the field builder, inputOctets_ is set to null, so every accessor below checks the field
         * builder first.
         */
        private BInteger inputOctets_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> inputOctetsBuilder_;
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         * @return Whether the inputOctets field is set.
         */
        public boolean hasInputOctets() {
            // The field counts as set if either holder is non-null. An active field builder counts
            // even when its contents are empty.
            return inputOctetsBuilder_ != null || inputOctets_ != null;
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         * @return The inputOctets.
         */
        public BInteger getInputOctets() {
            if (inputOctetsBuilder_ == null) {
                return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
            } else {
                return inputOctetsBuilder_.getMessage();
            }
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        public Builder setInputOctets(BInteger value) {
            // In plain mode null is rejected here. In field-builder mode
            // SingleFieldBuilderV3.setMessage also rejects null.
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
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        public Builder setInputOctets(
                BInteger.Builder builderForValue) {
            if (inputOctetsBuilder_ == null) {
                // The passed builder is built once, right now. Later changes to it are not seen by
                // this field.
                inputOctets_ = builderForValue.build();
                onChanged();
            } else {
                inputOctetsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        public Builder mergeInputOctets(BInteger value) {
            // If the field is unset, the value is taken as is. If it is set, a new BInteger
            // builder merges value over the current one. Only plain mode calls onChanged here,
            // because the field builder reports its own changes.
            if (inputOctetsBuilder_ == null) {
                if (inputOctets_ != null) {
                    inputOctets_ =
                            BInteger.newBuilder(inputOctets_).mergeFrom(value).buildPartial();
                } else {
                    inputOctets_ = value;
                }
                onChanged();
            } else {
                inputOctetsBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        public Builder clearInputOctets() {
            // In field-builder mode the field builder is discarded. A nested builder obtained
            // earlier from getInputOctetsBuilder is then detached, and edits to it no longer reach
            // this builder.
            if (inputOctetsBuilder_ == null) {
                inputOctets_ = null;
                onChanged();
            } else {
                inputOctets_ = null;
                inputOctetsBuilder_ = null;
            }

            return this;
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        public BInteger.Builder getInputOctetsBuilder() {

            // Switches this field to field-builder mode, which stays until the field is cleared,
            // and marks the field as set. hasInputOctets returns true afterwards even if nothing
            // is changed on the returned builder.
            onChanged();
            return getInputOctetsFieldBuilder().getBuilder();
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        public BIntegerOrBuilder getInputOctetsOrBuilder() {
            // Returns a live view of the value in progress without building a message.
            if (inputOctetsBuilder_ != null) {
                return inputOctetsBuilder_.getMessageOrBuilder();
            } else {
                return inputOctets_ == null ?
                        BInteger.getDefaultInstance() : inputOctets_;
            }
        }
        /**
         * <pre>
         * Входящий объем данных
         * </pre>
         *
         * <code>.BInteger inputOctets = 2;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getInputOctetsFieldBuilder() {
            if (inputOctetsBuilder_ == null) {
                // The field builder starts from the current value, or the default instance when
                // unset. getParentForChildren lets edits to the nested builder mark this builder
                // changed, and isClean passes on whether this builder has changed since its last
                // build.
                inputOctetsBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getInputOctets(),
                        getParentForChildren(),
                        isClean());
                // Nulling the plain field keeps the value in one place only, so the two holders
                // cannot disagree.
                inputOctets_ = null;
            }
            return inputOctetsBuilder_;
        }

        private BInteger outputOctets_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputOctetsBuilder_;
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         * @return Whether the outputOctets field is set.
         */
        public boolean hasOutputOctets() {
            // outputOctets uses the same two-holder scheme as inputOctets: the plain value, or the
            // field builder once one exists.
            return outputOctetsBuilder_ != null || outputOctets_ != null;
        }
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         * @return The outputOctets.
         */
        public BInteger getOutputOctets() {
            if (outputOctetsBuilder_ == null) {
                return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
            } else {
                return outputOctetsBuilder_.getMessage();
            }
        }
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        public Builder setOutputOctets(BInteger value) {
            // Same null rejection as setInputOctets.
            if (outputOctetsBuilder_ == null) {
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
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        public Builder setOutputOctets(
                BInteger.Builder builderForValue) {
            if (outputOctetsBuilder_ == null) {
                outputOctets_ = builderForValue.build();
                onChanged();
            } else {
                outputOctetsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        public Builder mergeOutputOctets(BInteger value) {
            if (outputOctetsBuilder_ == null) {
                // Same merge rule as mergeInputOctets. The current value is merged with value
                // field by field, or value is taken as is when unset.
                if (outputOctets_ != null) {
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
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        public Builder clearOutputOctets() {
            if (outputOctetsBuilder_ == null) {
                outputOctets_ = null;
                onChanged();
            } else {
                // Discarding the field builder detaches any nested builder handed out earlier for
                // outputOctets.
                outputOctets_ = null;
                outputOctetsBuilder_ = null;
            }

            return this;
        }
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        public BInteger.Builder getOutputOctetsBuilder() {

            // After this call hasOutputOctets is true, even if the returned builder is never
            // edited.
            onChanged();
            return getOutputOctetsFieldBuilder().getBuilder();
        }
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        public BIntegerOrBuilder getOutputOctetsOrBuilder() {
            if (outputOctetsBuilder_ != null) {
                return outputOctetsBuilder_.getMessageOrBuilder();
            } else {
                return outputOctets_ == null ?
                        BInteger.getDefaultInstance() : outputOctets_;
            }
        }
        /**
         * <pre>
         * Исходящий объем данных
         * </pre>
         *
         * <code>.BInteger outputOctets = 3;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputOctetsFieldBuilder() {
            if (outputOctetsBuilder_ == null) {
                // Seeds the field builder from getOutputOctets before the plain field is nulled.
                // This order is required: getOutputOctets reads outputOctets_, so swapping the two
                // steps would lose the current value.
                outputOctetsBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getOutputOctets(),
                        getParentForChildren(),
                        isClean());
                outputOctets_ = null;
            }
            return outputOctetsBuilder_;
        }

        private long unicMac_;
        /**
         * <pre>
         * Количество абонентов
         * </pre>
         *
         * <code>uint64 unicMac = 4;</code>
         * @return The unicMac.
         */
        @Override
        public long getUnicMac() {
            return unicMac_;
        }
        /**
         * <pre>
         * Количество абонентов
         * </pre>
         *
         * <code>uint64 unicMac = 4;</code>
         * @param value The unicMac to set.
         * @return This builder for chaining.
         */
        public Builder setUnicMac(long value) {

            // Any long is stored. A negative long serializes as a large uint64; for example, -1L
            // is written as 18446744073709551615, which takes a 10-byte varint.
            unicMac_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Количество абонентов
         * </pre>
         *
         * <code>uint64 unicMac = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearUnicMac() {

            unicMac_ = 0L;
            onChanged();
            return this;
        }

        private long unicLogin_;
        /**
         * <code>uint64 unicLogin = 5;</code>
         * @return The unicLogin.
         */
        @Override
        public long getUnicLogin() {
            return unicLogin_;
        }
        /**
         * <code>uint64 unicLogin = 5;</code>
         * @param value The unicLogin to set.
         * @return This builder for chaining.
         */
        public Builder setUnicLogin(long value) {

            // Same rule as setUnicMac: the value is stored unvalidated and written as an unsigned
            // 64-bit varint.
            unicLogin_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>uint64 unicLogin = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearUnicLogin() {

            unicLogin_ = 0L;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces all unknown fields, whereas mergeUnknownFields below adds to the ones
            // already held.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:DomainSsidTypeStatItem)
    }
    // @@protoc_insertion_point(class_scope:DomainSsidTypeStatItem)
    private static final DomainSsidTypeStatItem DEFAULT_INSTANCE;
    static {
        // Every field is zero or null here. toBuilder and mergeFrom compare against this exact
        // instance by identity to skip needless copying.
        DEFAULT_INSTANCE = new DomainSsidTypeStatItem();
    }

    public static DomainSsidTypeStatItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<DomainSsidTypeStatItem>
            PARSER = new AbstractParser<DomainSsidTypeStatItem>() {
        @Override
        public DomainSsidTypeStatItem parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // No initialization check happens at this point. The AbstractParser parseFrom methods
            // add that check after calling this method.
            return new DomainSsidTypeStatItem(input, extensionRegistry);
        }
    };

    public static Parser<DomainSsidTypeStatItem> parser() {
        // Exposes the same single parser instance. A containing message can pass it to
        // readMessage, the way this class passes BInteger.parser().
        return PARSER;
    }

    @Override
    public Parser<DomainSsidTypeStatItem> getParserForType() {
        // Returns the same instance as parser(), so reflective and static parsing behave
        // identically.
        return PARSER;
    }

    @Override
    public DomainSsidTypeStatItem getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
