/*
 * Holds one read-only set of per-account counters and converts it to and from the protobuf wire
 * format: two strings, eight optional BInteger sub-messages, a repeated string list and an int64.
 * Reading runs from the static parseFrom overloads into PARSER, whose parsePartialFrom calls the
 * private stream constructor, and that constructor decodes one tag at a time. Writing goes through
 * writeTo and getSerializedSize, which skip every field still at its default, so both must treat
 * the same values as defaults. Values change only on the nested Builder: newBuilder or toBuilder
 * copies values in, setters and merge methods edit them, and build or buildPartial copies them
 * into a new message. String fields hold either a String or a UTF-8 ByteString and are converted
 * lazily, with the converted form cached, and Stats supplies the descriptor and accessor table
 * that the message and builder share.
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
 * Protobuf type {@code AccountStatistics}
 */
public final class AccountStatistics extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:AccountStatistics)
        AccountStatisticsOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use AccountStatistics.newBuilder() to construct.
    private AccountStatistics(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes the builder's unknown fields. The field values are assigned
        // afterwards, one by one, in Builder.buildPartial.
        super(builder);
    }
    /**
     * Sets the defaults that the shared default instance reports and that the stream constructor
     * starts from: empty strings, null sub-messages, an empty list and 0.
     */
    private AccountStatistics() {
        username_ = "";
        domain_ = "";
        // Starts with the shared immutable EMPTY list. Parsing swaps in a new list on the first
        // element instead of adding to this one.
        mac_ = com.google.protobuf.LazyStringArrayList.EMPTY;
    }

    /**
     * Lets the base class create a blank instance that carries the defaults from the no-argument
     * constructor.
     */
    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        return new AccountStatistics();
    }

    /**
     * Returns the tags read from the wire that this type does not decode, so writeTo can write
     * them back out unchanged.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Decodes one message from the stream. It stops at tag 0, which marks the end of input or the
     * current limit, or at an end-group tag. If anything fails, the partly filled object travels
     * with the thrown exception. The extension registry must not be null.
     */
    private AccountStatistics(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the no-argument constructor first so every field starts at its default. A field
        // missing from the input keeps "", null, the empty list or 0.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records whether mac_ has already been replaced by a list this parse owns. The
        // finally block reads it to freeze that list.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns (field number << 3) | wire type, or 0 at the end of input. For
                // example, 10 is field 1 with wire type 2 (length-delimited) and 96 is field 12
                // with wire type 0 (varint).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes
                        // that are not valid UTF-8. If field 1 appears twice, the later value
                        // replaces the earlier one.
                        String s = input.readStringRequireUtf8();

                        username_ = s;
                        break;
                    }
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        domain_ = s;
                        break;
                    }
                    case 26: {
                        // Tag 26 = (3 << 3) | 2. When field 3 appears more than once, the earlier
                        // value is turned into a builder and the new one is merged into it, so
                        // sub-fields from both occurrences combine instead of the last replacing
                        // the first. buildPartial skips the initialization check.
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
                    case 34: {
                        // Tag 34 is field 4. A repeat merges into the earlier value, the same way
                        // as field 3.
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
                    case 42: {
                        // Tag 42 = (5 << 3) | 2, field 5. A second occurrence merges into the
                        // first.
                        BInteger.Builder subBuilder = null;
                        if (sessionTime_ != null) {
                            subBuilder = sessionTime_.toBuilder();
                        }
                        sessionTime_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(sessionTime_);
                            sessionTime_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 50: {
                        // Tag 50 is field 6, with the same merge on repeat.
                        BInteger.Builder subBuilder = null;
                        if (inputPacketDrop_ != null) {
                            subBuilder = inputPacketDrop_.toBuilder();
                        }
                        inputPacketDrop_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(inputPacketDrop_);
                            inputPacketDrop_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 58: {
                        // Tag 58 is field 7. An earlier value is merged with the new one rather
                        // than dropped.
                        BInteger.Builder subBuilder = null;
                        if (outputPacketDrop_ != null) {
                            subBuilder = outputPacketDrop_.toBuilder();
                        }
                        outputPacketDrop_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(outputPacketDrop_);
                            outputPacketDrop_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 66: {
                        // Tag 66 is field 8, merged on repeat like the other sub-message fields.
                        BInteger.Builder subBuilder = null;
                        if (inputBytesDrop_ != null) {
                            subBuilder = inputBytesDrop_.toBuilder();
                        }
                        inputBytesDrop_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(inputBytesDrop_);
                            inputBytesDrop_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 74: {
                        // Tag 74 = (9 << 3) | 2, field 9, with the same merge on repeat.
                        BInteger.Builder subBuilder = null;
                        if (outputBytesDrop_ != null) {
                            subBuilder = outputBytesDrop_.toBuilder();
                        }
                        outputBytesDrop_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(outputBytesDrop_);
                            outputBytesDrop_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 82: {
                        // Tag 82 is field 10, the last sub-message field. A repeat merges into the
                        // earlier value.
                        BInteger.Builder subBuilder = null;
                        if (outputPacketLost_ != null) {
                            subBuilder = outputPacketLost_.toBuilder();
                        }
                        outputPacketLost_ = input.readMessage(BInteger.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(outputPacketLost_);
                            outputPacketLost_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 90: {
                        // Tag 90 = (11 << 3) | 2. Each occurrence appends one string, so the
                        // entries "x" then "y" give a list of size 2 in arrival order, and
                        // duplicates are kept.
                        String s = input.readStringRequireUtf8();
                        // The first element swaps the shared EMPTY list for a fresh
                        // LazyStringArrayList and sets bit 0x1. Later elements go into that same
                        // list, so the shared constant is never written to.
                        if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                            mac_ = new com.google.protobuf.LazyStringArrayList();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        mac_.add(s);
                        break;
                    }
                    case 96: {

                        // Tag 96 = (12 << 3) | 0, read as a varint int64. If the field repeats,
                        // the last occurrence wins. Protobuf encodes negative values in ten bytes.
                        sessionCount_ = input.readInt64();
                        break;
                    }
                    default: {
                        // parseUnknownField stores any tag not handled above in unknownFields. It
                        // returns false only for an end-group tag, and that ends the loop.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // setUnfinishedMessage attaches this partly filled object. Callers such as
            // Builder.mergeFrom(CodedInputStream) can then keep whatever was read before the
            // error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped in the same exception type with the partial message
            // attached, so callers handle a single exception type.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // The finally block runs after both success and failure. Even a partial message
            // therefore ends up with an unmodifiable mac list and a built unknown-field set.
            if (((mutable_bitField0_ & 0x00000001) != 0)) {
                mac_ = mac_.getUnmodifiableView();
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * Returns the descriptor held by Stats. Builder.getDescriptor and getDescriptorForType return
     * the same descriptor, and reflective APIs use it to map field numbers to field names.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Stats.internal_static_AccountStatistics_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the accessor table to this class and its Builder on
     * first use. Reflective get and set calls then reach the accessors declared here.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Stats.internal_static_AccountStatistics_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AccountStatistics.class, Builder.class);
    }

    /**
     * These field-number constants must agree with the tags in the stream constructor (field 1
     * gives tag 10) and with the numbers passed to writeTo, getSerializedSize and hashCode.
     */
    public static final int USERNAME_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString. It is volatile so a cached conversion stored by one thread
     * is visible to others. Both forms carry the same text, so a reader that sees either one gets
     * a correct value.
     */
    private volatile Object username_;
    /**
     * <code>string username = 1;</code>
     * @return The username.
     */
    @Override
    public String getUsername() {
        // When the field holds bytes, this decodes them as UTF-8 and caches the String in
        // username_, so later calls return it without decoding again.
        Object ref = username_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            username_ = s;
            return s;
        }
    }
    /**
     * <code>string username = 1;</code>
     * @return The bytes for username.
     */
    @Override
    public ByteString
    getUsernameBytes() {
        // Encodes the text to UTF-8 and caches the ByteString. writeTo and getSerializedSize call
        // this for their emptiness check, so after serialization the field holds bytes until
        // getUsername converts it back.
        Object ref = username_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                    (String) ref);
            username_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DOMAIN_FIELD_NUMBER = 2;
    /**
     * Uses the same String-or-ByteString storage as username_. getDomain and getDomainBytes
     * convert and cache in the same way.
     */
    private volatile Object domain_;
    /**
     * <code>string domain = 2;</code>
     * @return The domain.
     */
    @Override
    public String getDomain() {
        Object ref = domain_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            domain_ = s;
            return s;
        }
    }
    /**
     * <code>string domain = 2;</code>
     * @return The bytes for domain.
     */
    @Override
    public ByteString
    getDomainBytes() {
        Object ref = domain_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                    (String) ref);
            domain_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int INPUTOCTETS_FIELD_NUMBER = 3;
    /**
     * null means field 3 is absent. hasInputOctets tests this null, so an absent field is distinct
     * from a present sub-message whose own fields are all defaults.
     */
    private BInteger inputOctets_;
    /**
     * <code>.BInteger inputOctets = 3;</code>
     * @return Whether the inputOctets field is set.
     */
    @Override
    public boolean hasInputOctets() {
        return inputOctets_ != null;
    }
    /**
     * <code>.BInteger inputOctets = 3;</code>
     * @return The inputOctets.
     */
    @Override
    public BInteger getInputOctets() {
        // When the field is unset, this returns BInteger's default instance instead of null. Use
        // hasInputOctets to tell unset apart from an explicitly set default.
        return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
    }
    /**
     * <code>.BInteger inputOctets = 3;</code>
     */
    @Override
    public BIntegerOrBuilder getInputOctetsOrBuilder() {
        // On a built message the OrBuilder view is just the message itself.
        return getInputOctets();
    }

    public static final int OUTPUTOCTETS_FIELD_NUMBER = 4;
    /**
     * Field 4 uses the same convention: null means absent, and it is written with tag 34 only when
     * non-null.
     */
    private BInteger outputOctets_;
    /**
     * <code>.BInteger outputOctets = 4;</code>
     * @return Whether the outputOctets field is set.
     */
    @Override
    public boolean hasOutputOctets() {
        return outputOctets_ != null;
    }
    /**
     * <code>.BInteger outputOctets = 4;</code>
     * @return The outputOctets.
     */
    @Override
    public BInteger getOutputOctets() {
        return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
    }
    /**
     * <code>.BInteger outputOctets = 4;</code>
     */
    @Override
    public BIntegerOrBuilder getOutputOctetsOrBuilder() {
        return getOutputOctets();
    }

    public static final int SESSIONTIME_FIELD_NUMBER = 5;
    /**
     * Field 5 is absent while null and is written with tag 42 when present.
     */
    private BInteger sessionTime_;
    /**
     * <code>.BInteger sessionTime = 5;</code>
     * @return Whether the sessionTime field is set.
     */
    @Override
    public boolean hasSessionTime() {
        return sessionTime_ != null;
    }
    /**
     * <code>.BInteger sessionTime = 5;</code>
     * @return The sessionTime.
     */
    @Override
    public BInteger getSessionTime() {
        return sessionTime_ == null ? BInteger.getDefaultInstance() : sessionTime_;
    }
    /**
     * <code>.BInteger sessionTime = 5;</code>
     */
    @Override
    public BIntegerOrBuilder getSessionTimeOrBuilder() {
        return getSessionTime();
    }

    public static final int INPUTPACKETDROP_FIELD_NUMBER = 6;
    /**
     * Field 6 is null when absent, and getInputPacketDrop then returns the default BInteger.
     */
    private BInteger inputPacketDrop_;
    /**
     * <code>.BInteger inputPacketDrop = 6;</code>
     * @return Whether the inputPacketDrop field is set.
     */
    @Override
    public boolean hasInputPacketDrop() {
        return inputPacketDrop_ != null;
    }
    /**
     * <code>.BInteger inputPacketDrop = 6;</code>
     * @return The inputPacketDrop.
     */
    @Override
    public BInteger getInputPacketDrop() {
        return inputPacketDrop_ == null ? BInteger.getDefaultInstance() : inputPacketDrop_;
    }
    /**
     * <code>.BInteger inputPacketDrop = 6;</code>
     */
    @Override
    public BIntegerOrBuilder getInputPacketDropOrBuilder() {
        return getInputPacketDrop();
    }

    public static final int OUTPUTPACKETDROP_FIELD_NUMBER = 7;
    /**
     * Field 7 follows the same presence-by-null rule, with tag 58 on the wire.
     */
    private BInteger outputPacketDrop_;
    /**
     * <code>.BInteger outputPacketDrop = 7;</code>
     * @return Whether the outputPacketDrop field is set.
     */
    @Override
    public boolean hasOutputPacketDrop() {
        return outputPacketDrop_ != null;
    }
    /**
     * <code>.BInteger outputPacketDrop = 7;</code>
     * @return The outputPacketDrop.
     */
    @Override
    public BInteger getOutputPacketDrop() {
        return outputPacketDrop_ == null ? BInteger.getDefaultInstance() : outputPacketDrop_;
    }
    /**
     * <code>.BInteger outputPacketDrop = 7;</code>
     */
    @Override
    public BIntegerOrBuilder getOutputPacketDropOrBuilder() {
        return getOutputPacketDrop();
    }

    public static final int INPUTBYTESDROP_FIELD_NUMBER = 8;
    /**
     * Field 8 is null when absent and is written with tag 66 only when set.
     */
    private BInteger inputBytesDrop_;
    /**
     * <code>.BInteger inputBytesDrop = 8;</code>
     * @return Whether the inputBytesDrop field is set.
     */
    @Override
    public boolean hasInputBytesDrop() {
        return inputBytesDrop_ != null;
    }
    /**
     * <code>.BInteger inputBytesDrop = 8;</code>
     * @return The inputBytesDrop.
     */
    @Override
    public BInteger getInputBytesDrop() {
        return inputBytesDrop_ == null ? BInteger.getDefaultInstance() : inputBytesDrop_;
    }
    /**
     * <code>.BInteger inputBytesDrop = 8;</code>
     */
    @Override
    public BIntegerOrBuilder getInputBytesDropOrBuilder() {
        return getInputBytesDrop();
    }

    public static final int OUTPUTBYTESDROP_FIELD_NUMBER = 9;
    /**
     * Field 9 follows the same presence rule, with tag 74.
     */
    private BInteger outputBytesDrop_;
    /**
     * <code>.BInteger outputBytesDrop = 9;</code>
     * @return Whether the outputBytesDrop field is set.
     */
    @Override
    public boolean hasOutputBytesDrop() {
        return outputBytesDrop_ != null;
    }
    /**
     * <code>.BInteger outputBytesDrop = 9;</code>
     * @return The outputBytesDrop.
     */
    @Override
    public BInteger getOutputBytesDrop() {
        return outputBytesDrop_ == null ? BInteger.getDefaultInstance() : outputBytesDrop_;
    }
    /**
     * <code>.BInteger outputBytesDrop = 9;</code>
     */
    @Override
    public BIntegerOrBuilder getOutputBytesDropOrBuilder() {
        return getOutputBytesDrop();
    }

    public static final int OUTPUTPACKETLOST_FIELD_NUMBER = 10;
    /**
     * Field 10 is null when absent and is written with tag 82 when set.
     */
    private BInteger outputPacketLost_;
    /**
     * <code>.BInteger outputPacketLost = 10;</code>
     * @return Whether the outputPacketLost field is set.
     */
    @Override
    public boolean hasOutputPacketLost() {
        return outputPacketLost_ != null;
    }
    /**
     * <code>.BInteger outputPacketLost = 10;</code>
     * @return The outputPacketLost.
     */
    @Override
    public BInteger getOutputPacketLost() {
        return outputPacketLost_ == null ? BInteger.getDefaultInstance() : outputPacketLost_;
    }
    /**
     * <code>.BInteger outputPacketLost = 10;</code>
     */
    @Override
    public BIntegerOrBuilder getOutputPacketLostOrBuilder() {
        return getOutputPacketLost();
    }

    public static final int MAC_FIELD_NUMBER = 11;
    /**
     * After construction this is either the shared EMPTY list or an unmodifiable view, so
     * getMacList hands it out directly.
     */
    private com.google.protobuf.LazyStringList mac_;
    /**
     * <code>repeated string mac = 11;</code>
     * @return A list containing the mac.
     */
    @Override
    public com.google.protobuf.ProtocolStringList
    getMacList() {
        return mac_;
    }
    /**
     * <code>repeated string mac = 11;</code>
     * @return The count of mac.
     */
    @Override
    public int getMacCount() {
        return mac_.size();
    }
    /**
     * <code>repeated string mac = 11;</code>
     * @param index The index of the element to return.
     * @return The mac at the given index.
     */
    @Override
    public String getMac(int index) {
        // Indexes the list directly. An index outside 0 to getMacCount() - 1 throws
        // IndexOutOfBoundsException.
        return mac_.get(index);
    }
    /**
     * <code>repeated string mac = 11;</code>
     * @param index The index of the value to return.
     * @return The bytes of the mac at the given index.
     */
    @Override
    public ByteString
    getMacBytes(int index) {
        // Returns the element as UTF-8 bytes. The lazy list converts each element between String
        // and ByteString on demand.
        return mac_.getByteString(index);
    }

    public static final int SESSIONCOUNT_FIELD_NUMBER = 12;
    /**
     * 0 is both the default and the value that is never written. A stored 0 is therefore
     * indistinguishable from an unset count after a round trip.
     */
    private long sessionCount_;
    /**
     * <code>int64 sessionCount = 12;</code>
     * @return The sessionCount.
     */
    @Override
    public long getSessionCount() {
        return sessionCount_;
    }

    /**
     * -1 means not yet computed and 1 means initialized. This type declares no required fields, so
     * the first call stores 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        // Reads the field once into a local so each check sees the same value.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in ascending field-number order, followed by the unknown fields. Empty
     * strings, null sub-messages and a zero sessionCount are skipped, so a message with only
     * defaults writes nothing but its unknown fields. The byte count must equal getSerializedSize,
     * because enclosing messages write that size as a length prefix.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (!getUsernameBytes().isEmpty()) {
            // writeString accepts either stored form of username_, so the raw field is passed
            // without another conversion.
            GeneratedMessageV3.writeString(output, 1, username_);
        }
        if (!getDomainBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, domain_);
        }
        if (inputOctets_ != null) {
            // writeMessage writes the tag, then the sub-message's length as a varint, then the
            // sub-message's bytes.
            output.writeMessage(3, getInputOctets());
        }
        if (outputOctets_ != null) {
            output.writeMessage(4, getOutputOctets());
        }
        if (sessionTime_ != null) {
            output.writeMessage(5, getSessionTime());
        }
        if (inputPacketDrop_ != null) {
            output.writeMessage(6, getInputPacketDrop());
        }
        if (outputPacketDrop_ != null) {
            output.writeMessage(7, getOutputPacketDrop());
        }
        if (inputBytesDrop_ != null) {
            output.writeMessage(8, getInputBytesDrop());
        }
        if (outputBytesDrop_ != null) {
            output.writeMessage(9, getOutputBytesDrop());
        }
        if (outputPacketLost_ != null) {
            output.writeMessage(10, getOutputPacketLost());
        }
        // Each element goes out as its own tag-90 record, not as a packed block. getRaw passes the
        // stored String or ByteString without converting it.
        for (int i = 0; i < mac_.size(); i++) {
            GeneratedMessageV3.writeString(output, 11, mac_.getRaw(i));
        }
        if (sessionCount_ != 0L) {
            output.writeInt64(12, sessionCount_);
        }
        // The unknown fields come last, so tags this type does not recognise, read earlier, are
        // written back out.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. The cached value stays correct because a
        // built message's fields do not change afterwards.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Skips exactly the same defaults as writeTo, so the computed size matches the bytes
        // actually written.
        if (!getUsernameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, username_);
        }
        if (!getDomainBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, domain_);
        }
        if (inputOctets_ != null) {
            // computeMessageSize counts the tag, the length varint and the body. A 5-byte
            // sub-message in field 3 costs 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream.computeMessageSize(3, getInputOctets());
        }
        if (outputOctets_ != null) {
            size += CodedOutputStream.computeMessageSize(4, getOutputOctets());
        }
        if (sessionTime_ != null) {
            size += CodedOutputStream.computeMessageSize(5, getSessionTime());
        }
        if (inputPacketDrop_ != null) {
            size += CodedOutputStream.computeMessageSize(6, getInputPacketDrop());
        }
        if (outputPacketDrop_ != null) {
            size += CodedOutputStream.computeMessageSize(7, getOutputPacketDrop());
        }
        if (inputBytesDrop_ != null) {
            size += CodedOutputStream.computeMessageSize(8, getInputBytesDrop());
        }
        if (outputBytesDrop_ != null) {
            size += CodedOutputStream.computeMessageSize(9, getOutputBytesDrop());
        }
        if (outputPacketLost_ != null) {
            size += CodedOutputStream.computeMessageSize(10, getOutputPacketLost());
        }
        {
            // Adds each element's length prefix plus its UTF-8 bytes. For example, "ab" and "cde"
            // give (1 + 2) + (1 + 3) = 7.
            int dataSize = 0;
            for (int i = 0; i < mac_.size(); i++) {
                dataSize += computeStringSizeNoTag(mac_.getRaw(i));
            }
            size += dataSize;
            // Adds one tag byte per element, because tag 90 is below 128 and fits in a one-byte
            // varint. With the two elements above the total is 7 + 2 = 9. The factor 1 holds only
            // while the field number stays at 15 or below.
            size += 1 * getMacList().size();
        }
        if (sessionCount_ != 0L) {
            // Counts one tag byte plus the varint. For example, 300 takes two varint bytes, so it
            // costs 1 + 2 = 3 bytes.
            size += CodedOutputStream.computeInt64Size(12, sessionCount_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares presence first for each sub-message field, so an absent field never equals a
     * present default. Strings are compared after decoding, so a String form and a ByteString form
     * with the same text are equal. The mac list, sessionCount and unknown fields must also match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccountStatistics)) {
            // Defers to the base class for any object that is not an AccountStatistics.
            return super.equals(obj);
        }
        AccountStatistics other = (AccountStatistics) obj;

        if (!getUsername()
                .equals(other.getUsername())) return false;
        if (!getDomain()
                .equals(other.getDomain())) return false;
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
        if (hasSessionTime() != other.hasSessionTime()) return false;
        if (hasSessionTime()) {
            if (!getSessionTime()
                    .equals(other.getSessionTime())) return false;
        }
        if (hasInputPacketDrop() != other.hasInputPacketDrop()) return false;
        if (hasInputPacketDrop()) {
            if (!getInputPacketDrop()
                    .equals(other.getInputPacketDrop())) return false;
        }
        if (hasOutputPacketDrop() != other.hasOutputPacketDrop()) return false;
        if (hasOutputPacketDrop()) {
            if (!getOutputPacketDrop()
                    .equals(other.getOutputPacketDrop())) return false;
        }
        if (hasInputBytesDrop() != other.hasInputBytesDrop()) return false;
        if (hasInputBytesDrop()) {
            if (!getInputBytesDrop()
                    .equals(other.getInputBytesDrop())) return false;
        }
        if (hasOutputBytesDrop() != other.hasOutputBytesDrop()) return false;
        if (hasOutputBytesDrop()) {
            if (!getOutputBytesDrop()
                    .equals(other.getOutputBytesDrop())) return false;
        }
        if (hasOutputPacketLost() != other.hasOutputPacketLost()) return false;
        if (hasOutputPacketLost()) {
            if (!getOutputPacketLost()
                    .equals(other.getOutputPacketLost())) return false;
        }
        if (!getMacList()
                .equals(other.getMacList())) return false;
        if (getSessionCount()
                != other.getSessionCount()) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means the hash has not been computed yet. A hash that really is 0 is simply recomputed
        // on each call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from 41 and mixes in the descriptor, giving 19 * 41 + descriptor hash = 779 +
        // descriptor hash. Then, for each field, it mixes the field number and the value.
        // Sub-messages and mac are mixed in only when present, just as equals only compares them
        // then, so equal messages hash alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + USERNAME_FIELD_NUMBER;
        hash = (53 * hash) + getUsername().hashCode();
        hash = (37 * hash) + DOMAIN_FIELD_NUMBER;
        hash = (53 * hash) + getDomain().hashCode();
        if (hasInputOctets()) {
            hash = (37 * hash) + INPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getInputOctets().hashCode();
        }
        if (hasOutputOctets()) {
            hash = (37 * hash) + OUTPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getOutputOctets().hashCode();
        }
        if (hasSessionTime()) {
            hash = (37 * hash) + SESSIONTIME_FIELD_NUMBER;
            hash = (53 * hash) + getSessionTime().hashCode();
        }
        if (hasInputPacketDrop()) {
            hash = (37 * hash) + INPUTPACKETDROP_FIELD_NUMBER;
            hash = (53 * hash) + getInputPacketDrop().hashCode();
        }
        if (hasOutputPacketDrop()) {
            hash = (37 * hash) + OUTPUTPACKETDROP_FIELD_NUMBER;
            hash = (53 * hash) + getOutputPacketDrop().hashCode();
        }
        if (hasInputBytesDrop()) {
            hash = (37 * hash) + INPUTBYTESDROP_FIELD_NUMBER;
            hash = (53 * hash) + getInputBytesDrop().hashCode();
        }
        if (hasOutputBytesDrop()) {
            hash = (37 * hash) + OUTPUTBYTESDROP_FIELD_NUMBER;
            hash = (53 * hash) + getOutputBytesDrop().hashCode();
        }
        if (hasOutputPacketLost()) {
            hash = (37 * hash) + OUTPUTPACKETLOST_FIELD_NUMBER;
            hash = (53 * hash) + getOutputPacketLost().hashCode();
        }
        if (getMacCount() > 0) {
            hash = (37 * hash) + MAC_FIELD_NUMBER;
            hash = (53 * hash) + getMacList().hashCode();
        }
        hash = (37 * hash) + SESSIONCOUNT_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit count into an int, so counts that differ only in the
        // high 32 bits still change the hash.
        hash = (53 * hash) + Internal.hashLong(
                getSessionCount());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each in-memory overload delegates to PARSER, which builds the message and checks that it is
     * initialized. Malformed bytes raise InvalidProtocolBufferException.
     */
    public static AccountStatistics parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static AccountStatistics parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AccountStatistics parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static AccountStatistics parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AccountStatistics parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static AccountStatistics parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The InputStream overloads read up to the end of the stream. parseWithIOException rethrows
     * wrapped I/O errors as plain IOException.
     */
    public static AccountStatistics parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static AccountStatistics parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length first and then exactly that many bytes, so several messages can be
     * read one after another from one stream. If the stream ends before the prefix, the result is
     * null.
     */
    public static AccountStatistics parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static AccountStatistics parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from the CodedInputStream's current position up to its end or its current limit.
     */
    public static AccountStatistics parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static AccountStatistics parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Converting the default instance returns a fresh Builder with every field at its default.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from defaults and merges in the prototype, so only the prototype's non-default fields
     * are copied.
     */
    public static Builder newBuilder(AccountStatistics prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The default instance skips the merge because it has nothing to copy. Any other message is
     * merged into a new builder, and later edits to that builder leave this message unchanged.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * The builder reports changes to the given parent. This is used when this message is edited as
     * a nested field of another builder.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code AccountStatistics}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:AccountStatistics)
            AccountStatisticsOrBuilder {
        /**
         * Returns the same Stats descriptor as the message class, so reflective code sees one
         * schema for both.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Stats.internal_static_AccountStatistics_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Stats.internal_static_AccountStatistics_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AccountStatistics.class, Builder.class);
        }

        // Construct using org.cyberix.wifi.customer.proto.AccountStatistics.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * A builder created with a parent notifies that parent through onChanged whenever a setter
         * runs.
         */
        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (AccountStatistics.alwaysUseFieldBuilders) {
            }
        }
        /**
         * Resets every field to its default. For sub-message fields it drops the plain value and
         * any field builder, so a later has call returns false. mac_ goes back to the shared EMPTY
         * list.
         */
        @Override
        public Builder clear() {
            super.clear();
            username_ = "";

            domain_ = "";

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
            if (sessionTimeBuilder_ == null) {
                sessionTime_ = null;
            } else {
                sessionTime_ = null;
                sessionTimeBuilder_ = null;
            }
            if (inputPacketDropBuilder_ == null) {
                inputPacketDrop_ = null;
            } else {
                inputPacketDrop_ = null;
                inputPacketDropBuilder_ = null;
            }
            if (outputPacketDropBuilder_ == null) {
                outputPacketDrop_ = null;
            } else {
                outputPacketDrop_ = null;
                outputPacketDropBuilder_ = null;
            }
            if (inputBytesDropBuilder_ == null) {
                inputBytesDrop_ = null;
            } else {
                inputBytesDrop_ = null;
                inputBytesDropBuilder_ = null;
            }
            if (outputBytesDropBuilder_ == null) {
                outputBytesDrop_ = null;
            } else {
                outputBytesDrop_ = null;
                outputBytesDropBuilder_ = null;
            }
            if (outputPacketLostBuilder_ == null) {
                outputPacketLost_ = null;
            } else {
                outputPacketLost_ = null;
                outputPacketLostBuilder_ = null;
            }
            mac_ = com.google.protobuf.LazyStringArrayList.EMPTY;
            // Clearing bit 0x1 marks mac_ as not owned by this builder. ensureMacIsMutable will
            // then copy before the next edit instead of writing into EMPTY.
            bitField0_ = (bitField0_ & ~0x00000001);
            sessionCount_ = 0L;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Stats.internal_static_AccountStatistics_descriptor;
        }

        @Override
        public AccountStatistics getDefaultInstanceForType() {
            return AccountStatistics.getDefaultInstance();
        }

        @Override
        public AccountStatistics build() {
            // buildPartial does the copying. Because no fields are required, the check that
            // follows passes for any contents.
            AccountStatistics result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies each field into a new message and builds any nested field builders. The builder
         * stays usable afterwards, and later edits do not reach the returned message.
         */
        @Override
        public AccountStatistics buildPartial() {
            AccountStatistics result = new AccountStatistics(this);
            int from_bitField0_ = bitField0_;
            result.username_ = username_;
            result.domain_ = domain_;
            // When a field builder exists it holds the current value and inputOctets_ is null, so
            // the value has to come from the builder. The same holds for every sub-message field
            // below.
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
            if (sessionTimeBuilder_ == null) {
                result.sessionTime_ = sessionTime_;
            } else {
                result.sessionTime_ = sessionTimeBuilder_.build();
            }
            if (inputPacketDropBuilder_ == null) {
                result.inputPacketDrop_ = inputPacketDrop_;
            } else {
                result.inputPacketDrop_ = inputPacketDropBuilder_.build();
            }
            if (outputPacketDropBuilder_ == null) {
                result.outputPacketDrop_ = outputPacketDrop_;
            } else {
                result.outputPacketDrop_ = outputPacketDropBuilder_.build();
            }
            if (inputBytesDropBuilder_ == null) {
                result.inputBytesDrop_ = inputBytesDrop_;
            } else {
                result.inputBytesDrop_ = inputBytesDropBuilder_.build();
            }
            if (outputBytesDropBuilder_ == null) {
                result.outputBytesDrop_ = outputBytesDrop_;
            } else {
                result.outputBytesDrop_ = outputBytesDropBuilder_.build();
            }
            if (outputPacketLostBuilder_ == null) {
                result.outputPacketLost_ = outputPacketLost_;
            } else {
                result.outputPacketLost_ = outputPacketLostBuilder_.build();
            }
            // An owned mutable list is frozen into an unmodifiable view and the ownership bit is
            // cleared. The message and the builder then share that view, and a later builder edit
            // copies it first, which leaves the built message untouched.
            if (((bitField0_ & 0x00000001) != 0)) {
                mac_ = mac_.getUnmodifiableView();
                bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.mac_ = mac_;
            result.sessionCount_ = sessionCount_;
            // Notifies the base builder that a message has been handed out, so it resets its
            // change tracking.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        /**
         * This override and those around it only narrow the return type to Builder for chaining.
         * Their behaviour is the base class's.
         */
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
        /**
         * A message of this same type takes the typed merge below. Any other Message goes to the
         * base class's field-by-field reflective merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof AccountStatistics) {
                return mergeFrom((AccountStatistics)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merges with proto3 rules: a non-empty string or a non-zero count replaces the current
         * value, present sub-messages are merged field by field, mac entries are appended and
         * unknown fields are merged. If the builder has username "a" and other has "", the builder
         * keeps "a". If other's sessionCount is 5, it replaces a current 3.
         */
        public Builder mergeFrom(AccountStatistics other) {
            // The default instance holds only defaults, so merging it would change nothing. The
            // method returns before onChanged runs.
            if (other == AccountStatistics.getDefaultInstance()) return this;
            if (!other.getUsername().isEmpty()) {
                // Copies the raw stored form, String or ByteString, so no conversion happens
                // during the merge.
                username_ = other.username_;
                onChanged();
            }
            if (!other.getDomain().isEmpty()) {
                domain_ = other.domain_;
                onChanged();
            }
            if (other.hasInputOctets()) {
                mergeInputOctets(other.getInputOctets());
            }
            if (other.hasOutputOctets()) {
                mergeOutputOctets(other.getOutputOctets());
            }
            if (other.hasSessionTime()) {
                mergeSessionTime(other.getSessionTime());
            }
            if (other.hasInputPacketDrop()) {
                mergeInputPacketDrop(other.getInputPacketDrop());
            }
            if (other.hasOutputPacketDrop()) {
                mergeOutputPacketDrop(other.getOutputPacketDrop());
            }
            if (other.hasInputBytesDrop()) {
                mergeInputBytesDrop(other.getInputBytesDrop());
            }
            if (other.hasOutputBytesDrop()) {
                mergeOutputBytesDrop(other.getOutputBytesDrop());
            }
            if (other.hasOutputPacketLost()) {
                mergeOutputPacketLost(other.getOutputPacketLost());
            }
            // If this builder's list is empty, it takes other's list object and clears the
            // ownership bit, so the next edit copies it first. Otherwise it copies its own list if
            // needed and appends other's entries after the existing ones.
            if (!other.mac_.isEmpty()) {
                if (mac_.isEmpty()) {
                    mac_ = other.mac_;
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    ensureMacIsMutable();
                    mac_.addAll(other.mac_);
                }
                onChanged();
            }
            if (other.getSessionCount() != 0L) {
                setSessionCount(other.getSessionCount());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Always true because this type declares no required fields.
            return true;
        }

        /**
         * Parses a whole message and then merges it in. If parsing fails, the finally block still
         * merges what was decoded before the error, then the exception is rethrown.
         * unwrapIOException turns a wrapped I/O failure back into the original IOException.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            AccountStatistics parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (AccountStatistics) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Bit 0x1 is set only while mac_ is a mutable list that belongs to this builder alone.
         */
        private int bitField0_;

        /**
         * Uses the same String-or-ByteString storage as the message field, starting at "". No
         * volatile is needed because a builder is not meant to be shared between threads.
         */
        private Object username_ = "";
        /**
         * <code>string username = 1;</code>
         * @return The username.
         */
        public String getUsername() {
            // Decodes stored bytes once and caches the String for later calls.
            Object ref = username_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                username_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string username = 1;</code>
         * @return The bytes for username.
         */
        public ByteString
        getUsernameBytes() {
            Object ref = username_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                username_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string username = 1;</code>
         * @param value The username to set.
         * @return This builder for chaining.
         */
        public Builder setUsername(
                String value) {
            // Rejects null with NullPointerException. An empty string is accepted and means the
            // field is not written.
            if (value == null) {
                throw new NullPointerException();
            }

            username_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string username = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearUsername() {

            // Resets to the default instance's value, which is "" from the no-argument
            // constructor.
            username_ = getDefaultInstance().getUsername();
            onChanged();
            return this;
        }
        /**
         * <code>string username = 1;</code>
         * @param value The bytes for username to set.
         * @return This builder for chaining.
         */
        public Builder setUsernameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException for invalid UTF-8. This is the
            // same rule the parser enforces with readStringRequireUtf8.
            checkByteStringIsUtf8(value);

            username_ = value;
            onChanged();
            return this;
        }

        /**
         * Domain uses the same storage, null check and UTF-8 rule as username.
         */
        private Object domain_ = "";
        /**
         * <code>string domain = 2;</code>
         * @return The domain.
         */
        public String getDomain() {
            Object ref = domain_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                domain_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string domain = 2;</code>
         * @return The bytes for domain.
         */
        public ByteString
        getDomainBytes() {
            Object ref = domain_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                domain_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string domain = 2;</code>
         * @param value The domain to set.
         * @return This builder for chaining.
         */
        public Builder setDomain(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            domain_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string domain = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearDomain() {

            domain_ = getDefaultInstance().getDomain();
            onChanged();
            return this;
        }
        /**
         * <code>string domain = 2;</code>
         * @param value The bytes for domain to set.
         * @return This builder for chaining.
         */
        public Builder setDomainBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            domain_ = value;
            onChanged();
            return this;
        }

        /**
         * inputOctets_ and inputOctetsBuilder_ are never both in use. Once the field builder is
         * created, it holds the value and inputOctets_ is set to null.
         */
        private BInteger inputOctets_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> inputOctetsBuilder_;
        /**
         * <code>.BInteger inputOctets = 3;</code>
         * @return Whether the inputOctets field is set.
         */
        public boolean hasInputOctets() {
            // Returns true whenever a field builder exists, even one holding only defaults.
            // Calling getInputOctetsBuilder alone therefore makes the field present and causes it
            // to be written.
            return inputOctetsBuilder_ != null || inputOctets_ != null;
        }
        /**
         * <code>.BInteger inputOctets = 3;</code>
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
         * <code>.BInteger inputOctets = 3;</code>
         */
        public Builder setInputOctets(BInteger value) {
            // Without a field builder, the value is stored directly after a null check. With one,
            // setMessage replaces the builder's contents.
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
         * <code>.BInteger inputOctets = 3;</code>
         */
        public Builder setInputOctets(
                BInteger.Builder builderForValue) {
            // builderForValue.build() takes a snapshot, so later changes to that builder are not
            // seen here.
            if (inputOctetsBuilder_ == null) {
                inputOctets_ = builderForValue.build();
                onChanged();
            } else {
                inputOctetsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger inputOctets = 3;</code>
         */
        public Builder mergeInputOctets(BInteger value) {
            // When a value is already present, it is merged field by field with value. Otherwise
            // value is stored as it is.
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
         * <code>.BInteger inputOctets = 3;</code>
         */
        public Builder clearInputOctets() {
            // Drops any field builder too, so hasInputOctets returns false afterwards and
            // buildPartial leaves field 3 null.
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
         * <code>.BInteger inputOctets = 3;</code>
         */
        public BInteger.Builder getInputOctetsBuilder() {

            // Returns a live nested builder whose edits appear in the next buildPartial. The first
            // call creates the field builder, seeded with the current value.
            onChanged();
            return getInputOctetsFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger inputOctets = 3;</code>
         */
        public BIntegerOrBuilder getInputOctetsOrBuilder() {
            // Returns a read-only view of the current contents without building a message.
            if (inputOctetsBuilder_ != null) {
                return inputOctetsBuilder_.getMessageOrBuilder();
            } else {
                return inputOctets_ == null ?
                        BInteger.getDefaultInstance() : inputOctets_;
            }
        }
        /**
         * <code>.BInteger inputOctets = 3;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getInputOctetsFieldBuilder() {
            // Created on first request and seeded with the current value, or the default when
            // unset. It gets this builder as parent so nested edits mark it changed. Then
            // inputOctets_ is set to null so the builder is the only holder.
            if (inputOctetsBuilder_ == null) {
                inputOctetsBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getInputOctets(),
                        getParentForChildren(),
                        isClean());
                inputOctets_ = null;
            }
            return inputOctetsBuilder_;
        }

        /**
         * Field 4 keeps the same two-slot storage, either a plain value or a field builder, never
         * both.
         */
        private BInteger outputOctets_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputOctetsBuilder_;
        /**
         * <code>.BInteger outputOctets = 4;</code>
         * @return Whether the outputOctets field is set.
         */
        public boolean hasOutputOctets() {
            // Returns true once outputOctetsBuilder_ exists, even if nothing was set through it.
            return outputOctetsBuilder_ != null || outputOctets_ != null;
        }
        /**
         * <code>.BInteger outputOctets = 4;</code>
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
         * <code>.BInteger outputOctets = 4;</code>
         */
        public Builder setOutputOctets(BInteger value) {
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
         * <code>.BInteger outputOctets = 4;</code>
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
         * <code>.BInteger outputOctets = 4;</code>
         */
        public Builder mergeOutputOctets(BInteger value) {
            // Merges into an existing value rather than replacing it. A new value's non-default
            // sub-fields override those already present.
            if (outputOctetsBuilder_ == null) {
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
         * <code>.BInteger outputOctets = 4;</code>
         */
        public Builder clearOutputOctets() {
            if (outputOctetsBuilder_ == null) {
                outputOctets_ = null;
                onChanged();
            } else {
                outputOctets_ = null;
                outputOctetsBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger outputOctets = 4;</code>
         */
        public BInteger.Builder getOutputOctetsBuilder() {

            onChanged();
            return getOutputOctetsFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger outputOctets = 4;</code>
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
         * <code>.BInteger outputOctets = 4;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputOctetsFieldBuilder() {
            if (outputOctetsBuilder_ == null) {
                outputOctetsBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getOutputOctets(),
                        getParentForChildren(),
                        isClean());
                outputOctets_ = null;
            }
            return outputOctetsBuilder_;
        }

        /**
         * Field 5 uses the plain-value-or-field-builder storage described for inputOctets_.
         */
        private BInteger sessionTime_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> sessionTimeBuilder_;
        /**
         * <code>.BInteger sessionTime = 5;</code>
         * @return Whether the sessionTime field is set.
         */
        public boolean hasSessionTime() {
            return sessionTimeBuilder_ != null || sessionTime_ != null;
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         * @return The sessionTime.
         */
        public BInteger getSessionTime() {
            if (sessionTimeBuilder_ == null) {
                return sessionTime_ == null ? BInteger.getDefaultInstance() : sessionTime_;
            } else {
                return sessionTimeBuilder_.getMessage();
            }
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        public Builder setSessionTime(BInteger value) {
            if (sessionTimeBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                sessionTime_ = value;
                onChanged();
            } else {
                sessionTimeBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        public Builder setSessionTime(
                BInteger.Builder builderForValue) {
            if (sessionTimeBuilder_ == null) {
                sessionTime_ = builderForValue.build();
                onChanged();
            } else {
                sessionTimeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        public Builder mergeSessionTime(BInteger value) {
            // With no existing value, the argument is stored directly. Otherwise the two are
            // combined and the result is built without an initialization check.
            if (sessionTimeBuilder_ == null) {
                if (sessionTime_ != null) {
                    sessionTime_ =
                            BInteger.newBuilder(sessionTime_).mergeFrom(value).buildPartial();
                } else {
                    sessionTime_ = value;
                }
                onChanged();
            } else {
                sessionTimeBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        public Builder clearSessionTime() {
            if (sessionTimeBuilder_ == null) {
                sessionTime_ = null;
                onChanged();
            } else {
                sessionTime_ = null;
                sessionTimeBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        public BInteger.Builder getSessionTimeBuilder() {

            onChanged();
            return getSessionTimeFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        public BIntegerOrBuilder getSessionTimeOrBuilder() {
            if (sessionTimeBuilder_ != null) {
                return sessionTimeBuilder_.getMessageOrBuilder();
            } else {
                return sessionTime_ == null ?
                        BInteger.getDefaultInstance() : sessionTime_;
            }
        }
        /**
         * <code>.BInteger sessionTime = 5;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getSessionTimeFieldBuilder() {
            if (sessionTimeBuilder_ == null) {
                sessionTimeBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getSessionTime(),
                        getParentForChildren(),
                        isClean());
                sessionTime_ = null;
            }
            return sessionTimeBuilder_;
        }

        /**
         * Field 6 uses the same two-slot storage. getInputPacketDropBuilder moves the value into
         * the field builder.
         */
        private BInteger inputPacketDrop_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> inputPacketDropBuilder_;
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         * @return Whether the inputPacketDrop field is set.
         */
        public boolean hasInputPacketDrop() {
            return inputPacketDropBuilder_ != null || inputPacketDrop_ != null;
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         * @return The inputPacketDrop.
         */
        public BInteger getInputPacketDrop() {
            if (inputPacketDropBuilder_ == null) {
                return inputPacketDrop_ == null ? BInteger.getDefaultInstance() : inputPacketDrop_;
            } else {
                return inputPacketDropBuilder_.getMessage();
            }
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        public Builder setInputPacketDrop(BInteger value) {
            if (inputPacketDropBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                inputPacketDrop_ = value;
                onChanged();
            } else {
                inputPacketDropBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        public Builder setInputPacketDrop(
                BInteger.Builder builderForValue) {
            if (inputPacketDropBuilder_ == null) {
                inputPacketDrop_ = builderForValue.build();
                onChanged();
            } else {
                inputPacketDropBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        public Builder mergeInputPacketDrop(BInteger value) {
            // Combines an already-present value with value. Without one, value simply becomes the
            // field.
            if (inputPacketDropBuilder_ == null) {
                if (inputPacketDrop_ != null) {
                    inputPacketDrop_ =
                            BInteger.newBuilder(inputPacketDrop_).mergeFrom(value).buildPartial();
                } else {
                    inputPacketDrop_ = value;
                }
                onChanged();
            } else {
                inputPacketDropBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        public Builder clearInputPacketDrop() {
            if (inputPacketDropBuilder_ == null) {
                inputPacketDrop_ = null;
                onChanged();
            } else {
                inputPacketDrop_ = null;
                inputPacketDropBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        public BInteger.Builder getInputPacketDropBuilder() {

            onChanged();
            return getInputPacketDropFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        public BIntegerOrBuilder getInputPacketDropOrBuilder() {
            if (inputPacketDropBuilder_ != null) {
                return inputPacketDropBuilder_.getMessageOrBuilder();
            } else {
                return inputPacketDrop_ == null ?
                        BInteger.getDefaultInstance() : inputPacketDrop_;
            }
        }
        /**
         * <code>.BInteger inputPacketDrop = 6;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getInputPacketDropFieldBuilder() {
            if (inputPacketDropBuilder_ == null) {
                inputPacketDropBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getInputPacketDrop(),
                        getParentForChildren(),
                        isClean());
                inputPacketDrop_ = null;
            }
            return inputPacketDropBuilder_;
        }

        /**
         * Field 7 stores either a plain BInteger or a field builder, and clearOutputPacketDrop
         * drops both.
         */
        private BInteger outputPacketDrop_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputPacketDropBuilder_;
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         * @return Whether the outputPacketDrop field is set.
         */
        public boolean hasOutputPacketDrop() {
            return outputPacketDropBuilder_ != null || outputPacketDrop_ != null;
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         * @return The outputPacketDrop.
         */
        public BInteger getOutputPacketDrop() {
            if (outputPacketDropBuilder_ == null) {
                return outputPacketDrop_ == null ? BInteger.getDefaultInstance() : outputPacketDrop_;
            } else {
                return outputPacketDropBuilder_.getMessage();
            }
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        public Builder setOutputPacketDrop(BInteger value) {
            if (outputPacketDropBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                outputPacketDrop_ = value;
                onChanged();
            } else {
                outputPacketDropBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        public Builder setOutputPacketDrop(
                BInteger.Builder builderForValue) {
            if (outputPacketDropBuilder_ == null) {
                outputPacketDrop_ = builderForValue.build();
                onChanged();
            } else {
                outputPacketDropBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        public Builder mergeOutputPacketDrop(BInteger value) {
            // Merges into the current value, or stores value when the field is unset.
            if (outputPacketDropBuilder_ == null) {
                if (outputPacketDrop_ != null) {
                    outputPacketDrop_ =
                            BInteger.newBuilder(outputPacketDrop_).mergeFrom(value).buildPartial();
                } else {
                    outputPacketDrop_ = value;
                }
                onChanged();
            } else {
                outputPacketDropBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        public Builder clearOutputPacketDrop() {
            if (outputPacketDropBuilder_ == null) {
                outputPacketDrop_ = null;
                onChanged();
            } else {
                outputPacketDrop_ = null;
                outputPacketDropBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        public BInteger.Builder getOutputPacketDropBuilder() {

            onChanged();
            return getOutputPacketDropFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        public BIntegerOrBuilder getOutputPacketDropOrBuilder() {
            if (outputPacketDropBuilder_ != null) {
                return outputPacketDropBuilder_.getMessageOrBuilder();
            } else {
                return outputPacketDrop_ == null ?
                        BInteger.getDefaultInstance() : outputPacketDrop_;
            }
        }
        /**
         * <code>.BInteger outputPacketDrop = 7;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputPacketDropFieldBuilder() {
            if (outputPacketDropBuilder_ == null) {
                outputPacketDropBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getOutputPacketDrop(),
                        getParentForChildren(),
                        isClean());
                outputPacketDrop_ = null;
            }
            return outputPacketDropBuilder_;
        }

        /**
         * Field 8 follows the same storage rules. A null plain value with no field builder means
         * unset.
         */
        private BInteger inputBytesDrop_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> inputBytesDropBuilder_;
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         * @return Whether the inputBytesDrop field is set.
         */
        public boolean hasInputBytesDrop() {
            return inputBytesDropBuilder_ != null || inputBytesDrop_ != null;
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         * @return The inputBytesDrop.
         */
        public BInteger getInputBytesDrop() {
            if (inputBytesDropBuilder_ == null) {
                return inputBytesDrop_ == null ? BInteger.getDefaultInstance() : inputBytesDrop_;
            } else {
                return inputBytesDropBuilder_.getMessage();
            }
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        public Builder setInputBytesDrop(BInteger value) {
            if (inputBytesDropBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                inputBytesDrop_ = value;
                onChanged();
            } else {
                inputBytesDropBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        public Builder setInputBytesDrop(
                BInteger.Builder builderForValue) {
            if (inputBytesDropBuilder_ == null) {
                inputBytesDrop_ = builderForValue.build();
                onChanged();
            } else {
                inputBytesDropBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        public Builder mergeInputBytesDrop(BInteger value) {
            // Merges field by field into any existing value, or takes value as is when the field
            // is empty.
            if (inputBytesDropBuilder_ == null) {
                if (inputBytesDrop_ != null) {
                    inputBytesDrop_ =
                            BInteger.newBuilder(inputBytesDrop_).mergeFrom(value).buildPartial();
                } else {
                    inputBytesDrop_ = value;
                }
                onChanged();
            } else {
                inputBytesDropBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        public Builder clearInputBytesDrop() {
            if (inputBytesDropBuilder_ == null) {
                inputBytesDrop_ = null;
                onChanged();
            } else {
                inputBytesDrop_ = null;
                inputBytesDropBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        public BInteger.Builder getInputBytesDropBuilder() {

            onChanged();
            return getInputBytesDropFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        public BIntegerOrBuilder getInputBytesDropOrBuilder() {
            if (inputBytesDropBuilder_ != null) {
                return inputBytesDropBuilder_.getMessageOrBuilder();
            } else {
                return inputBytesDrop_ == null ?
                        BInteger.getDefaultInstance() : inputBytesDrop_;
            }
        }
        /**
         * <code>.BInteger inputBytesDrop = 8;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getInputBytesDropFieldBuilder() {
            if (inputBytesDropBuilder_ == null) {
                inputBytesDropBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getInputBytesDrop(),
                        getParentForChildren(),
                        isClean());
                inputBytesDrop_ = null;
            }
            return inputBytesDropBuilder_;
        }

        /**
         * Field 9 uses the same plain-value-or-field-builder storage as the other sub-messages.
         */
        private BInteger outputBytesDrop_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputBytesDropBuilder_;
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         * @return Whether the outputBytesDrop field is set.
         */
        public boolean hasOutputBytesDrop() {
            return outputBytesDropBuilder_ != null || outputBytesDrop_ != null;
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         * @return The outputBytesDrop.
         */
        public BInteger getOutputBytesDrop() {
            if (outputBytesDropBuilder_ == null) {
                return outputBytesDrop_ == null ? BInteger.getDefaultInstance() : outputBytesDrop_;
            } else {
                return outputBytesDropBuilder_.getMessage();
            }
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        public Builder setOutputBytesDrop(BInteger value) {
            if (outputBytesDropBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                outputBytesDrop_ = value;
                onChanged();
            } else {
                outputBytesDropBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        public Builder setOutputBytesDrop(
                BInteger.Builder builderForValue) {
            if (outputBytesDropBuilder_ == null) {
                outputBytesDrop_ = builderForValue.build();
                onChanged();
            } else {
                outputBytesDropBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        public Builder mergeOutputBytesDrop(BInteger value) {
            // Combines with an existing value, or stores value directly when the field is unset.
            if (outputBytesDropBuilder_ == null) {
                if (outputBytesDrop_ != null) {
                    outputBytesDrop_ =
                            BInteger.newBuilder(outputBytesDrop_).mergeFrom(value).buildPartial();
                } else {
                    outputBytesDrop_ = value;
                }
                onChanged();
            } else {
                outputBytesDropBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        public Builder clearOutputBytesDrop() {
            if (outputBytesDropBuilder_ == null) {
                outputBytesDrop_ = null;
                onChanged();
            } else {
                outputBytesDrop_ = null;
                outputBytesDropBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        public BInteger.Builder getOutputBytesDropBuilder() {

            onChanged();
            return getOutputBytesDropFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        public BIntegerOrBuilder getOutputBytesDropOrBuilder() {
            if (outputBytesDropBuilder_ != null) {
                return outputBytesDropBuilder_.getMessageOrBuilder();
            } else {
                return outputBytesDrop_ == null ?
                        BInteger.getDefaultInstance() : outputBytesDrop_;
            }
        }
        /**
         * <code>.BInteger outputBytesDrop = 9;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputBytesDropFieldBuilder() {
            if (outputBytesDropBuilder_ == null) {
                outputBytesDropBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getOutputBytesDrop(),
                        getParentForChildren(),
                        isClean());
                outputBytesDrop_ = null;
            }
            return outputBytesDropBuilder_;
        }

        /**
         * Field 10 uses the same two-slot storage. outputPacketLost_ is null while a field builder
         * holds the value.
         */
        private BInteger outputPacketLost_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputPacketLostBuilder_;
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         * @return Whether the outputPacketLost field is set.
         */
        public boolean hasOutputPacketLost() {
            return outputPacketLostBuilder_ != null || outputPacketLost_ != null;
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         * @return The outputPacketLost.
         */
        public BInteger getOutputPacketLost() {
            if (outputPacketLostBuilder_ == null) {
                return outputPacketLost_ == null ? BInteger.getDefaultInstance() : outputPacketLost_;
            } else {
                return outputPacketLostBuilder_.getMessage();
            }
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        public Builder setOutputPacketLost(BInteger value) {
            if (outputPacketLostBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                outputPacketLost_ = value;
                onChanged();
            } else {
                outputPacketLostBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        public Builder setOutputPacketLost(
                BInteger.Builder builderForValue) {
            if (outputPacketLostBuilder_ == null) {
                outputPacketLost_ = builderForValue.build();
                onChanged();
            } else {
                outputPacketLostBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        public Builder mergeOutputPacketLost(BInteger value) {
            // Merges value into the current contents, or stores it when nothing is present.
            if (outputPacketLostBuilder_ == null) {
                if (outputPacketLost_ != null) {
                    outputPacketLost_ =
                            BInteger.newBuilder(outputPacketLost_).mergeFrom(value).buildPartial();
                } else {
                    outputPacketLost_ = value;
                }
                onChanged();
            } else {
                outputPacketLostBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        public Builder clearOutputPacketLost() {
            if (outputPacketLostBuilder_ == null) {
                outputPacketLost_ = null;
                onChanged();
            } else {
                outputPacketLost_ = null;
                outputPacketLostBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        public BInteger.Builder getOutputPacketLostBuilder() {

            onChanged();
            return getOutputPacketLostFieldBuilder().getBuilder();
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        public BIntegerOrBuilder getOutputPacketLostOrBuilder() {
            if (outputPacketLostBuilder_ != null) {
                return outputPacketLostBuilder_.getMessageOrBuilder();
            } else {
                return outputPacketLost_ == null ?
                        BInteger.getDefaultInstance() : outputPacketLost_;
            }
        }
        /**
         * <code>.BInteger outputPacketLost = 10;</code>
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputPacketLostFieldBuilder() {
            // Seeds the new field builder from the current value and then sets the plain field to
            // null, so values are not held in two places.
            if (outputPacketLostBuilder_ == null) {
                outputPacketLostBuilder_ = new SingleFieldBuilderV3<
                        BInteger, BInteger.Builder, BIntegerOrBuilder>(
                        getOutputPacketLost(),
                        getParentForChildren(),
                        isClean());
                outputPacketLost_ = null;
            }
            return outputPacketLostBuilder_;
        }

        /**
         * Starts as the shared EMPTY list with bit 0x1 clear, which means the list is not owned by
         * this builder.
         */
        private com.google.protobuf.LazyStringList mac_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        /**
         * Copies the current list into a new LazyStringArrayList before the first edit, for
         * example after buildPartial or after mergeFrom took another message's list. A shared list
         * is therefore never modified.
         */
        private void ensureMacIsMutable() {
            if (!((bitField0_ & 0x00000001) != 0)) {
                mac_ = new com.google.protobuf.LazyStringArrayList(mac_);
                bitField0_ |= 0x00000001;
            }
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @return A list containing the mac.
         */
        public com.google.protobuf.ProtocolStringList
        getMacList() {
            // Returns an unmodifiable view, so callers cannot change the builder's list through
            // it.
            return mac_.getUnmodifiableView();
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @return The count of mac.
         */
        public int getMacCount() {
            return mac_.size();
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @param index The index of the element to return.
         * @return The mac at the given index.
         */
        public String getMac(int index) {
            return mac_.get(index);
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @param index The index of the value to return.
         * @return The bytes of the mac at the given index.
         */
        public ByteString
        getMacBytes(int index) {
            return mac_.getByteString(index);
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @param index The index to set the value at.
         * @param value The mac to set.
         * @return This builder for chaining.
         */
        public Builder setMac(
                int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMacIsMutable();
            // Replaces the entry at index. An index outside 0 to getMacCount() - 1 throws
            // IndexOutOfBoundsException.
            mac_.set(index, value);
            onChanged();
            return this;
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @param value The mac to add.
         * @return This builder for chaining.
         */
        public Builder addMac(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMacIsMutable();
            mac_.add(value);
            onChanged();
            return this;
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @param values The mac to add.
         * @return This builder for chaining.
         */
        public Builder addAllMac(
                Iterable<String> values) {
            ensureMacIsMutable();
            // The library helper adds each value in order and throws NullPointerException if it
            // meets a null element.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, mac_);
            onChanged();
            return this;
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearMac() {
            // Swaps in EMPTY instead of clearing the current list in place, because the current
            // list may be shared with a built message.
            mac_ = com.google.protobuf.LazyStringArrayList.EMPTY;
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }
        /**
         * <code>repeated string mac = 11;</code>
         * @param value The bytes of the mac to add.
         * @return This builder for chaining.
         */
        public Builder addMacBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // The bytes are checked as UTF-8 and stored as a ByteString until an element is read
            // as a String.
            checkByteStringIsUtf8(value);
            ensureMacIsMutable();
            mac_.add(value);
            onChanged();
            return this;
        }

        /**
         * Accepts any long, including negative values. 0 means the field is not written.
         */
        private long sessionCount_ ;
        /**
         * <code>int64 sessionCount = 12;</code>
         * @return The sessionCount.
         */
        @Override
        public long getSessionCount() {
            return sessionCount_;
        }
        /**
         * <code>int64 sessionCount = 12;</code>
         * @param value The sessionCount to set.
         * @return This builder for chaining.
         */
        public Builder setSessionCount(long value) {

            // No range check is made. Setting 0 gives the same bytes on the wire as clearing.
            sessionCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>int64 sessionCount = 12;</code>
         * @return This builder for chaining.
         */
        public Builder clearSessionCount() {

            // Resets to 0, the default, which writeTo then skips.
            sessionCount_ = 0L;
            onChanged();
            return this;
        }
        /**
         * These final overrides only narrow the return type to Builder.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:AccountStatistics)
    }

    // @@protoc_insertion_point(class_scope:AccountStatistics)
    private static final AccountStatistics DEFAULT_INSTANCE;
    static {
        // A single shared blank message. toBuilder and the typed mergeFrom compare against it by
        // identity to skip needless work.
        DEFAULT_INSTANCE = new AccountStatistics();
    }

    public static AccountStatistics getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parseFrom overload and Builder.mergeFrom(CodedInputStream) decode through this parser.
     */
    private static final Parser<AccountStatistics>
            PARSER = new AbstractParser<AccountStatistics>() {
        @Override
        public AccountStatistics parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call constructs a new message from the stream with the private decoding
            // constructor.
            return new AccountStatistics(input, extensionRegistry);
        }
    };

    /**
     * Exposes the parser so other code, such as an enclosing message, can decode this type as a
     * nested field.
     */
    public static Parser<AccountStatistics> parser() {
        return PARSER;
    }

    @Override
    public Parser<AccountStatistics> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the same shared blank message as getDefaultInstance.
     */
    @Override
    public AccountStatistics getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
