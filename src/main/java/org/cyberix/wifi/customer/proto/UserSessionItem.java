/*
 * Holds one session record as an immutable protobuf message with twelve fields: seven UTF-8
 * strings (numbers 1–7), two Timestamps (8, 9), a Duration (10) and two BInteger messages (11,
 * 12). A mutable nested Builder assembles it. Bytes come in through the static parseFrom
 * overloads, which all reach PARSER and then the private stream constructor that reads tag by tag.
 * Bytes go out through writeTo, whose length getSerializedSize computes with the same rules and
 * memoizes. Builders start from DEFAULT_INSTANCE or from an existing message via toBuilder,
 * collect values through setters and merges, and buildPartial copies their state into a fresh
 * message; Stats supplies the descriptor and reflection tables.
 */
package org.cyberix.wifi.customer.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Duration;
import com.google.protobuf.DurationOrBuilder;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Field values are set only in the parsing constructor or by Builder.buildPartial before the
 * instance is handed out. After that, the getters only swap a string field between its String and
 * ByteString forms, and the size and hash caches fill on first use.
 */
public final class UserSessionItem extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:UserSessionItem)
        UserSessionItemOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Only Builder.buildPartial calls this constructor, and it then copies every field value in
     * itself. The superclass call takes over the builder's unknown fields.
     */
    private UserSessionItem(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Every string starts as the empty string, the proto3 default. Message fields stay null, which
     * the has-methods report as absent. DEFAULT_INSTANCE and the parsing constructor both start
     * from this state.
     */
    private UserSessionItem() {
        username_ = "";
        userMac_ = "";
        userIp_ = "";
        apDomain_ = "";
        ssid_ = "";
        nasMac_ = "";
        nasIp_ = "";
    }

    /**
     * Lets the protobuf runtime get a blank instance reflectively. The parameter type only marks
     * the call as internal to the library.
     */
    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        return new UserSessionItem();
    }

    /**
     * Returns the fields whose tags this class does not recognise. The parsing constructor keeps
     * them so that writeTo can emit them again unchanged on a round trip.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads one message from the stream, filling fields in wire order, until tag 0 (end of input)
     * or an end-group tag. Each known tag is the field number shifted left three bits plus wire
     * type 2 (length-delimited): field 1 gives 1*8+2 = 10, and field 12 gives 12*8+2 = 98. A
     * string field that appears twice keeps the last value read; a message field that appears
     * twice is merged.
     */
    private UserSessionItem(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read, because every submessage read
        // below passes it on.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Collects tags outside the twelve known ones. It also collects a known field number sent
        // with another wire type: for example, field 1 as a varint arrives as tag 8, which falls
        // through to the default case.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 once the input is exhausted, and the first case treats that as
                // the normal end of the message.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed
                        // UTF-8, so a parsed string field only ever holds decoded text.
                        String s = input.readStringRequireUtf8();

                        username_ = s;
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 (2*8+2). The same UTF-8 rule applies, and a later
                        // occurrence replaces an earlier one.
                        String s = input.readStringRequireUtf8();

                        userMac_ = s;
                        break;
                    }
                    case 26: {
                        // Tag 26 is field 3.
                        String s = input.readStringRequireUtf8();

                        userIp_ = s;
                        break;
                    }
                    case 34: {
                        // Tag 34 is field 4.
                        String s = input.readStringRequireUtf8();

                        apDomain_ = s;
                        break;
                    }
                    case 42: {
                        // Tag 42 is field 5.
                        String s = input.readStringRequireUtf8();

                        ssid_ = s;
                        break;
                    }
                    case 50: {
                        // Tag 50 is field 6.
                        String s = input.readStringRequireUtf8();

                        nasMac_ = s;
                        break;
                    }
                    case 58: {
                        // Tag 58 is field 7, the last string field; every tag after this one
                        // carries a nested message.
                        String s = input.readStringRequireUtf8();

                        nasIp_ = s;
                        break;
                    }
                    case 66: {
                        // When field 8 (tag 66) occurs again, the new Timestamp is merged into the
                        // earlier one instead of replacing it. For example, a first occurrence
                        // with seconds 5 and a second carrying only nanos 7 give seconds 5, nanos
                        // 7, because the zero seconds of the second occurrence are not copied.
                        Timestamp.Builder subBuilder = null;
                        if (startTime_ != null) {
                            subBuilder = startTime_.toBuilder();
                        }
                        startTime_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(startTime_);
                            startTime_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 74: {
                        // Tag 74 is field 9. Repeated occurrences merge exactly as for the start
                        // time above.
                        Timestamp.Builder subBuilder = null;
                        if (endTime_ != null) {
                            subBuilder = endTime_.toBuilder();
                        }
                        endTime_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(endTime_);
                            endTime_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 82: {
                        // Tag 82 is field 10, a Duration. An earlier value is merged with a later
                        // one through Duration's own builder.
                        Duration.Builder subBuilder = null;

                        if (sessionTime_ != null) {
                            subBuilder = sessionTime_.toBuilder();
                        }
                        sessionTime_ = input.readMessage(Duration.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(sessionTime_);
                            sessionTime_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 90: {
                        // Tag 90 is field 11. Repeats merge through BInteger.Builder, so how they
                        // combine is decided by BInteger's own merge rules.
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
                    case 98: {
                        // Tag 98 is field 12. It is handled the same way as field 11.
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
                    default: {
                        // parseUnknownField records the field in unknownFields and returns false
                        // only for an end-group tag, which ends this message.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception, so callers such as
            // Builder.mergeFrom can still use what was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped, so this constructor only ever throws
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike. A partial message therefore still reports the
            // unknown fields read before the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * Schema descriptor held by Stats. The message and its Builder return the same instance.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Stats.internal_static_UserSessionItem_descriptor;
    }

    /**
     * Binds reflective access by field descriptor (getField, setField and the like) to this class
     * and its Builder. ensureFieldAccessorsInitialized fills the shared table on first use.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Stats.internal_static_UserSessionItem_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        UserSessionItem.class, Builder.class);
    }

    /**
     * Wire number of the username field. hashCode also mixes it in.
     */
    public static final int USERNAME_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString, whichever form a getter last produced. It is volatile
     * so that a form cached by one thread is seen whole by other threads.
     */
    private volatile Object username_;

    /**
     * Returns the text. If the field still holds bytes, it decodes them from UTF-8 and stores the
     * String in their place, so later calls return without decoding.
     */
    public String getUsername() {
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
     * Returns the UTF-8 bytes. If the field holds a String, it encodes it once and stores the
     * ByteString in its place; writeTo and getSerializedSize call this to test for emptiness.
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
     * Field 2, stored in the same String-or-ByteString form as username_.
     */
    public static final int USERMAC_FIELD_NUMBER = 2;
    private volatile Object userMac_;

    /**
     * The decoding and caching steps match getUsername; only the field differs.
     */
    public String getUserMac() {
        Object ref = userMac_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            userMac_ = s;
            return s;
        }
    }

    /**
     * The encoding and caching steps match getUsernameBytes.
     */
    public ByteString
    getUserMacBytes() {
        Object ref = userMac_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            userMac_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 3, stored the same dual way.
     */
    public static final int USERIP_FIELD_NUMBER = 3;
    private volatile Object userIp_;

    /**
     * Decodes field 3 on demand and caches the String.
     */
    public String getUserIp() {
        Object ref = userIp_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            userIp_ = s;
            return s;
        }
    }

    /**
     * Encodes field 3 on demand and caches the bytes.
     */
    public ByteString
    getUserIpBytes() {
        Object ref = userIp_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            userIp_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 4, stored the same dual way.
     */
    public static final int APDOMAIN_FIELD_NUMBER = 4;
    private volatile Object apDomain_;

    /**
     * Decodes field 4 on demand and caches the String.
     */
    public String getApDomain() {
        Object ref = apDomain_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            apDomain_ = s;
            return s;
        }
    }

    /**
     * Encodes field 4 on demand and caches the bytes.
     */
    public ByteString
    getApDomainBytes() {
        Object ref = apDomain_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            apDomain_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 5, stored the same dual way.
     */
    public static final int SSID_FIELD_NUMBER = 5;
    private volatile Object ssid_;

    /**
     * Decodes field 5 on demand and caches the String.
     */
    public String getSsid() {
        Object ref = ssid_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            ssid_ = s;
            return s;
        }
    }

    /**
     * Encodes field 5 on demand and caches the bytes.
     */
    public ByteString
    getSsidBytes() {
        Object ref = ssid_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            ssid_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 6, stored the same dual way.
     */
    public static final int NASMAC_FIELD_NUMBER = 6;
    private volatile Object nasMac_;

    /**
     * Decodes field 6 on demand and caches the String.
     */
    public String getNasMac() {
        Object ref = nasMac_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            nasMac_ = s;
            return s;
        }
    }

    /**
     * Encodes field 6 on demand and caches the bytes.
     */
    public ByteString
    getNasMacBytes() {
        Object ref = nasMac_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            nasMac_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Field 7, stored the same dual way.
     */
    public static final int NASIP_FIELD_NUMBER = 7;
    private volatile Object nasIp_;

    /**
     * Decodes field 7 on demand and caches the String.
     */
    public String getNasIp() {
        Object ref = nasIp_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            nasIp_ = s;
            return s;
        }
    }

    /**
     * Encodes field 7 on demand and caches the bytes.
     */
    public ByteString
    getNasIpBytes() {
        Object ref = nasIp_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            nasIp_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int STARTTIME_FIELD_NUMBER = 8;
    /**
     * The field is present only when non-null. Unlike a string, a start time explicitly set to the
     * default Timestamp still counts as present and is written.
     */
    private Timestamp startTime_;

    /**
     * Tells an absent start time apart from one set to seconds 0, nanos 0, which getStartTime
     * alone cannot do.
     */
    public boolean hasStartTime() {
        return startTime_ != null;
    }

    /**
     * Never returns null: when the field is absent it returns the shared default Timestamp.
     */
    public Timestamp getStartTime() {
        return startTime_ == null ? Timestamp.getDefaultInstance() : startTime_;
    }

    /**
     * An immutable message already serves as its own read-only view, so this just returns
     * getStartTime.
     */
    public TimestampOrBuilder getStartTimeOrBuilder() {
        return getStartTime();
    }

    public static final int ENDTIME_FIELD_NUMBER = 9;
    /**
     * Field 9 follows the same null-means-absent rule as field 8.
     */
    private Timestamp endTime_;

    /**
     * Reports whether field 9 was set, even if it was set to the default value.
     */
    public boolean hasEndTime() {
        return endTime_ != null;
    }

    /**
     * Returns the shared default Timestamp when field 9 is absent.
     */
    public Timestamp getEndTime() {
        return endTime_ == null ? Timestamp.getDefaultInstance() : endTime_;
    }

    public TimestampOrBuilder getEndTimeOrBuilder() {
        return getEndTime();
    }

    public static final int SESSIONTIME_FIELD_NUMBER = 10;
    /**
     * Field 10. null means absent, which differs from a Duration that was set to zero.
     */
    private Duration sessionTime_;

    /**
     * Reports presence of field 10 independently of its value.
     */
    public boolean hasSessionTime() {
        return sessionTime_ != null;
    }

    /**
     * Returns the shared default Duration when field 10 is absent.
     */
    public Duration getSessionTime() {
        return sessionTime_ == null ? Duration.getDefaultInstance() : sessionTime_;
    }

    public DurationOrBuilder getSessionTimeOrBuilder() {
        return getSessionTime();
    }

    public static final int INPUTOCTETS_FIELD_NUMBER = 11;
    /**
     * Field 11. null means absent, and getInputOctets then returns BInteger's default instance.
     */
    private BInteger inputOctets_;

    /**
     * Presence check for field 11. writeTo, equals and hashCode all key on it.
     */
    public boolean hasInputOctets() {
        return inputOctets_ != null;
    }

    public BInteger getInputOctets() {
        return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
    }

    public BIntegerOrBuilder getInputOctetsOrBuilder() {
        return getInputOctets();
    }

    public static final int OUTPUTOCTETS_FIELD_NUMBER = 12;
    /**
     * Field 12, with the same null-means-absent rule as field 11.
     */
    private BInteger outputOctets_;

    /**
     * Presence check for field 12.
     */
    public boolean hasOutputOctets() {
        return outputOctets_ != null;
    }

    public BInteger getOutputOctets() {
        return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
    }

    public BIntegerOrBuilder getOutputOctetsOrBuilder() {
        return getOutputOctets();
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * No field here is required. The first call therefore records 1, and every call returns true.
     */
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

    /**
     * Writes set fields in ascending field-number order, then the unknown fields. Strings equal to
     * "" are skipped as proto3 defaults, and message fields are written only when non-null. A
     * default message therefore writes nothing but its unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Calling getUsernameBytes first leaves username_ holding a ByteString, so writeString
        // writes those cached bytes instead of encoding the String a second time.
        if (!getUsernameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, username_);
        }
        if (!getUserMacBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, userMac_);
        }
        if (!getUserIpBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, userIp_);
        }
        if (!getApDomainBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, apDomain_);
        }
        if (!getSsidBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, ssid_);
        }
        if (!getNasMacBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, nasMac_);
        }
        if (!getNasIpBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, nasIp_);
        }
        // Message fields are tested on the raw field. Here that is the same null check that
        // hasStartTime makes.
        if (startTime_ != null) {
            output.writeMessage(8, getStartTime());
        }
        if (endTime_ != null) {
            output.writeMessage(9, getEndTime());
        }
        if (sessionTime_ != null) {
            output.writeMessage(10, getSessionTime());
        }
        if (inputOctets_ != null) {
            output.writeMessage(11, getInputOctets());
        }
        if (outputOctets_ != null) {
            output.writeMessage(12, getOutputOctets());
        }
        // Unknown fields always come after the known ones.
        unknownFields.writeTo(output);
    }

    /**
     * Must count the same fields under the same conditions as writeTo, because callers use the
     * result for buffer sizes and length prefixes; a mismatch would break delimited and nested
     * output. The result is cached in memoizedSize, with -1 meaning not yet computed, and the
     * cache stays valid because the fields do not change after construction.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // For example, username "ab" alone costs 1 tag byte + 1 length byte + 2 data bytes = 4.
        if (!getUsernameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, username_);
        }
        if (!getUserMacBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, userMac_);
        }
        if (!getUserIpBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, userIp_);
        }
        if (!getApDomainBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, apDomain_);
        }
        if (!getSsidBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, ssid_);
        }
        if (!getNasMacBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, nasMac_);
        }
        if (!getNasIpBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, nasIp_);
        }
        if (startTime_ != null) {
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // size. A present but empty Timestamp still costs 2 bytes: tag 66 plus a zero length.
            size += CodedOutputStream
                    .computeMessageSize(8, getStartTime());
        }
        if (endTime_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(9, getEndTime());
        }
        if (sessionTime_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(10, getSessionTime());
        }
        if (inputOctets_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(11, getInputOctets());
        }
        if (outputOctets_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(12, getOutputOctets());
        }
        // Unknown fields are added last, matching the order in writeTo.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares strings by decoded text, so a String and a ByteString holding the same UTF-8
     * compare equal. Message fields are compared on presence first and then on value, and unknown
     * fields last. An argument of another type goes to the superclass comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserSessionItem)) {
            return super.equals(obj);
        }
        UserSessionItem other = (UserSessionItem) obj;

        // getUsername may swap the cached form inside either message, but it never changes the
        // text being compared.
        if (!getUsername()
                .equals(other.getUsername())) {
            return false;
        }
        if (!getUserMac()
                .equals(other.getUserMac())) {
            return false;
        }
        if (!getUserIp()
                .equals(other.getUserIp())) {
            return false;
        }
        if (!getApDomain()
                .equals(other.getApDomain())) {
            return false;
        }
        if (!getSsid()
                .equals(other.getSsid())) {
            return false;
        }
        if (!getNasMac()
                .equals(other.getNasMac())) {
            return false;
        }
        if (!getNasIp()
                .equals(other.getNasIp())) {
            return false;
        }
        // Presence is compared before value. An absent start time therefore never equals a present
        // default one, even though both getters return equal Timestamps.
        if (hasStartTime() != other.hasStartTime()) {
            return false;
        }
        if (hasStartTime()) {
            if (!getStartTime()
                    .equals(other.getStartTime())) {
                return false;
            }
        }
        // Same presence-then-value rule for field 9.
        if (hasEndTime() != other.hasEndTime()) {
            return false;
        }
        if (hasEndTime()) {
            if (!getEndTime()
                    .equals(other.getEndTime())) {
                return false;
            }
        }
        // Same presence-then-value rule for field 10.
        if (hasSessionTime() != other.hasSessionTime()) {
            return false;
        }
        if (hasSessionTime()) {
            if (!getSessionTime()
                    .equals(other.getSessionTime())) {
                return false;
            }
        }
        // Same presence-then-value rule for field 11.
        if (hasInputOctets() != other.hasInputOctets()) {
            return false;
        }
        if (hasInputOctets()) {
            if (!getInputOctets()
                    .equals(other.getInputOctets())) {
                return false;
            }
        }
        // Same presence-then-value rule for field 12.
        if (hasOutputOctets() != other.hasOutputOctets()) {
            return false;
        }
        if (hasOutputOctets()) {
            if (!getOutputOctets()
                    .equals(other.getOutputOctets())) {
                return false;
            }
        }
        // Two messages with the same known fields still differ if they carried different unknown
        // fields.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    /**
     * The result is cached in memoizedHashCode, with 0 meaning not computed, so a message whose
     * hash works out to 0 is recomputed on each call. The hash starts at 41; the descriptor step
     * gives 19*41 = 779 plus the descriptor's hash. Each field then adds its number (after
     * multiplying by 37) and its value hash (after multiplying by 53), and the unknown fields come
     * last with 29.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // The seven strings are always mixed in, even when empty, because equals always compares
        // them.
        hash = (37 * hash) + USERNAME_FIELD_NUMBER;
        hash = (53 * hash) + getUsername().hashCode();
        hash = (37 * hash) + USERMAC_FIELD_NUMBER;
        hash = (53 * hash) + getUserMac().hashCode();
        hash = (37 * hash) + USERIP_FIELD_NUMBER;
        hash = (53 * hash) + getUserIp().hashCode();
        hash = (37 * hash) + APDOMAIN_FIELD_NUMBER;
        hash = (53 * hash) + getApDomain().hashCode();
        hash = (37 * hash) + SSID_FIELD_NUMBER;
        hash = (53 * hash) + getSsid().hashCode();
        hash = (37 * hash) + NASMAC_FIELD_NUMBER;
        hash = (53 * hash) + getNasMac().hashCode();
        hash = (37 * hash) + NASIP_FIELD_NUMBER;
        hash = (53 * hash) + getNasIp().hashCode();
        // Absent messages are skipped entirely. This keeps hashCode consistent with equals, which
        // treats absence as different from a default value.
        if (hasStartTime()) {
            hash = (37 * hash) + STARTTIME_FIELD_NUMBER;
            hash = (53 * hash) + getStartTime().hashCode();
        }
        if (hasEndTime()) {
            hash = (37 * hash) + ENDTIME_FIELD_NUMBER;
            hash = (53 * hash) + getEndTime().hashCode();
        }
        if (hasSessionTime()) {
            hash = (37 * hash) + SESSIONTIME_FIELD_NUMBER;
            hash = (53 * hash) + getSessionTime().hashCode();
        }
        if (hasInputOctets()) {
            hash = (37 * hash) + INPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getInputOctets().hashCode();
        }
        if (hasOutputOctets()) {
            hash = (37 * hash) + OUTPUTOCTETS_FIELD_NUMBER;
            hash = (53 * hash) + getOutputOctets().hashCode();
        }
        // Unknown fields are included because equals compares them too.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Parses the whole buffer as one message. Malformed bytes raise
     * InvalidProtocolBufferException; the initialization check that PARSER also runs always passes
     * here.
     */
    public static UserSessionItem parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * The registry is handed to each nested Timestamp, Duration and BInteger read. A null registry
     * is rejected by the parsing constructor.
     */
    public static UserSessionItem parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Parses the whole ByteString as one message.
     */
    public static UserSessionItem parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UserSessionItem parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Parses the whole array as one message.
     */
    public static UserSessionItem parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UserSessionItem parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads the stream to its end as one message. parseWithIOException passes an underlying
     * IOException through instead of wrapping it.
     */
    public static UserSessionItem parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UserSessionItem parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes. Several messages written with
     * writeDelimitedTo can thus be read back one per call from a single stream, and null is
     * returned when the stream is already at its end.
     */
    public static UserSessionItem parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static UserSessionItem parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from an existing CodedInputStream up to its end or an end-group tag.
     */
    public static UserSessionItem parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UserSessionItem parseFrom(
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
    /**
     * DEFAULT_INSTANCE.toBuilder takes its fast path and returns an empty Builder without any
     * merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies the prototype's set fields into a fresh Builder through mergeFrom. Passing the
     * default instance yields an empty Builder.
     */
    public static Builder newBuilder(UserSessionItem prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The default instance skips mergeFrom because it has nothing to copy. Any other message is
     * merged into a new Builder, so edits to the Builder never touch this message.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested in a parent's builder. Changes are reported to the parent
     * through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of the message. Each message field lives either in a plain value
     * (startTime_ and the rest) or, once its nested builder has been asked for, in a
     * SingleFieldBuilderV3 that owns the value while the plain field stays null. The getters and
     * buildPartial check the field builder first, so they read whichever holder is active.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:UserSessionItem)
            UserSessionItemOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Stats.internal_static_UserSessionItem_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Stats.internal_static_UserSessionItem_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            UserSessionItem.class, Builder.class);
        }

        /**
         * Starts from the field initialisers: empty strings and no message fields.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * The parent passed in is told of later changes through onChanged, as long as this Builder
         * is not marked clean.
         */
        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }
        /**
         * Resets to the state of a fresh Builder. Strings go back to "", message fields and their
         * nested builders are dropped, and super.clear() empties the unknown fields.
         */
        @Override
        public Builder clear() {
            super.clear();
            username_ = "";

            userMac_ = "";

            userIp_ = "";

            apDomain_ = "";

            ssid_ = "";

            nasMac_ = "";

            nasIp_ = "";

            // Dropping startTimeBuilder_ detaches any Timestamp.Builder handed out earlier by
            // getStartTimeBuilder; edits to it no longer reach this Builder.
            if (startTimeBuilder_ == null) {
                startTime_ = null;
            } else {
                startTime_ = null;
                startTimeBuilder_ = null;
            }
            if (endTimeBuilder_ == null) {
                endTime_ = null;
            } else {
                endTime_ = null;
                endTimeBuilder_ = null;
            }
            if (sessionTimeBuilder_ == null) {
                sessionTime_ = null;
            } else {
                sessionTime_ = null;
                sessionTimeBuilder_ = null;
            }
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
            return this;
        }
        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Stats.internal_static_UserSessionItem_descriptor;
        }

        /**
         * The default instance is shared, so callers must not expect a new object from this.
         */
        @Override
        public UserSessionItem getDefaultInstanceForType() {
            return UserSessionItem.getDefaultInstance();
        }

        /**
         * Adds the required-field check to buildPartial. The built message's isInitialized always
         * returns true, so this never throws the uninitialized exception.
         */
        @Override
        public UserSessionItem build() {
            UserSessionItem result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the current values into a new message. Strings are shared as they are, String or
         * ByteString, since both are immutable. Active nested builders are built into immutable
         * messages, so later edits to this Builder do not change the result.
         */
        @Override
        public UserSessionItem buildPartial() {
            UserSessionItem result = new UserSessionItem(this);
            result.username_ = username_;
            result.userMac_ = userMac_;
            result.userIp_ = userIp_;
            result.apDomain_ = apDomain_;
            result.ssid_ = ssid_;
            result.nasMac_ = nasMac_;
            result.nasIp_ = nasIp_;
            // A plain Timestamp is immutable and can be shared between Builder and message; a
            // field builder must be built to freeze its state.
            if (startTimeBuilder_ == null) {
                result.startTime_ = startTime_;
            } else {
                result.startTime_ = startTimeBuilder_.build();
            }
            if (endTimeBuilder_ == null) {
                result.endTime_ = endTime_;
            } else {
                result.endTime_ = endTimeBuilder_.build();
            }
            if (sessionTimeBuilder_ == null) {
                result.sessionTime_ = sessionTime_;
            } else {
                result.sessionTime_ = sessionTimeBuilder_.build();
            }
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
            // Marks this Builder clean, so that its parent is notified again on the next change.
            onBuilt();
            return result;
        }
        /**
         * Copies through the superclass clone, typed as this Builder.
         */
        @Override
        public Builder clone() {
            return super.clone();
        }
        /**
         * This and the next reflective setters delegate unchanged. They only narrow the return
         * type to Builder so that calls can be chained.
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
         * Messages of this same type take the field-by-field merge below. Any other message type
         * goes through the descriptor-based merge in the superclass.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof UserSessionItem) {
                return mergeFrom((UserSessionItem) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Applies proto3 merge rules. A non-empty string in other overwrites this Builder's, while
         * an empty one leaves it untouched; present message fields merge recursively; other's
         * unknown fields are added. For example, merging {username "a"} into a Builder holding
         * username "b" and ssid "x" gives username "a", ssid "x".
         */
        public Builder mergeFrom(UserSessionItem other) {
            // The default instance has nothing set, so the early return skips all work, including
            // the final onChanged.
            if (other == UserSessionItem.getDefaultInstance()) {
                return this;
            }
            if (!other.getUsername().isEmpty()) {
                // other.getUsername() has just left the String form in other.username_, so the raw
                // field is copied without converting again.
                username_ = other.username_;
                onChanged();
            }
            if (!other.getUserMac().isEmpty()) {
                userMac_ = other.userMac_;
                onChanged();
            }
            if (!other.getUserIp().isEmpty()) {
                userIp_ = other.userIp_;
                onChanged();
            }
            if (!other.getApDomain().isEmpty()) {
                apDomain_ = other.apDomain_;
                onChanged();
            }
            if (!other.getSsid().isEmpty()) {
                ssid_ = other.ssid_;
                onChanged();
            }
            if (!other.getNasMac().isEmpty()) {
                nasMac_ = other.nasMac_;
                onChanged();
            }
            if (!other.getNasIp().isEmpty()) {
                nasIp_ = other.nasIp_;
                onChanged();
            }
            // Goes through mergeStartTime, so it works whether or not a field builder is active.
            if (other.hasStartTime()) {
                mergeStartTime(other.getStartTime());
            }
            if (other.hasEndTime()) {
                mergeEndTime(other.getEndTime());
            }
            if (other.hasSessionTime()) {
                mergeSessionTime(other.getSessionTime());
            }
            if (other.hasInputOctets()) {
                mergeInputOctets(other.getInputOctets());
            }
            if (other.hasOutputOctets()) {
                mergeOutputOctets(other.getOutputOctets());
            }
            // Unknown fields accumulate rather than replace.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Always true, because no field is required.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses the stream into a separate message and merges it in. If parsing fails, the
         * finally block still merges the part read before the error, and then the exception
         * propagates. The Builder can therefore end up partly updated after a throw.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            UserSessionItem parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partial message that the parsing constructor attached on failure.
                parsedMessage = (UserSessionItem) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when there is one, and otherwise this
                // exception.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Builder copy of field 1. Like the message field, it holds either form, but it is not
         * volatile, and the Builder methods do no synchronisation.
         */
        private Object username_ = "";

        /**
         * Decodes stored bytes once and keeps the String for later reads and for buildPartial.
         */
        public String getUsername() {
            Object ref = username_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                username_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * Encodes once and keeps the ByteString form.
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
         * Rejects null. An empty string is accepted and leaves the field unset as far as writeTo
         * is concerned.
         */
        public Builder setUsername(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            username_ = value;
            onChanged();
            return this;
        }

        /**
         * Takes the default instance's value, the empty string, which writeTo then omits.
         */
        public Builder clearUsername() {

            username_ = getDefaultInstance().getUsername();
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 rejects malformed UTF-8 with IllegalArgumentException. This
         * enforces the same rule that parsing applies to field 1.
         */
        public Builder setUsernameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            username_ = value;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 2, starting empty.
         */
        private Object userMac_ = "";

        public String getUserMac() {
            Object ref = userMac_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                userMac_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getUserMacBytes() {
            Object ref = userMac_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                userMac_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. Setting "" has the same effect as clearUserMac.
         */
        public Builder setUserMac(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            userMac_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to the empty default, so field 2 is no longer written.
         */
        public Builder clearUserMac() {

            userMac_ = getDefaultInstance().getUserMac();
            onChanged();
            return this;
        }

        /**
         * Bytes must be valid UTF-8 and are stored without decoding.
         */
        public Builder setUserMacBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            userMac_ = value;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 3, starting empty.
         */
        private Object userIp_ = "";

        public String getUserIp() {
            Object ref = userIp_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                userIp_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getUserIpBytes() {
            Object ref = userIp_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                userIp_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. An empty value means unset.
         */
        public Builder setUserIp(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            userIp_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets field 3 to the empty default.
         */
        public Builder clearUserIp() {

            userIp_ = getDefaultInstance().getUserIp();
            onChanged();
            return this;
        }

        /**
         * Stores the bytes after the UTF-8 check; they are decoded only if getUserIp is called.
         */
        public Builder setUserIpBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            userIp_ = value;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 4, starting empty.
         */
        private Object apDomain_ = "";

        public String getApDomain() {
            Object ref = apDomain_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                apDomain_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getApDomainBytes() {
            Object ref = apDomain_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                apDomain_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. An empty value means unset.
         */
        public Builder setApDomain(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            apDomain_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets field 4 to the empty default.
         */
        public Builder clearApDomain() {

            apDomain_ = getDefaultInstance().getApDomain();
            onChanged();
            return this;
        }

        /**
         * Stores validated UTF-8 bytes for field 4.
         */
        public Builder setApDomainBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            apDomain_ = value;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 5, starting empty.
         */
        private Object ssid_ = "";

        public String getSsid() {
            Object ref = ssid_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                ssid_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getSsidBytes() {
            Object ref = ssid_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                ssid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. An empty value means unset.
         */
        public Builder setSsid(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ssid_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets field 5 to the empty default.
         */
        public Builder clearSsid() {

            ssid_ = getDefaultInstance().getSsid();
            onChanged();
            return this;
        }

        /**
         * Stores validated UTF-8 bytes for field 5.
         */
        public Builder setSsidBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            ssid_ = value;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 6, starting empty.
         */
        private Object nasMac_ = "";

        public String getNasMac() {
            Object ref = nasMac_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                nasMac_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getNasMacBytes() {
            Object ref = nasMac_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                nasMac_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. An empty value means unset.
         */
        public Builder setNasMac(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            nasMac_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets field 6 to the empty default.
         */
        public Builder clearNasMac() {

            nasMac_ = getDefaultInstance().getNasMac();
            onChanged();
            return this;
        }

        /**
         * Stores validated UTF-8 bytes for field 6.
         */
        public Builder setNasMacBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            nasMac_ = value;
            onChanged();
            return this;
        }

        /**
         * Builder copy of field 7, starting empty.
         */
        private Object nasIp_ = "";

        public String getNasIp() {
            Object ref = nasIp_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                nasIp_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getNasIpBytes() {
            Object ref = nasIp_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                nasIp_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. An empty value means unset.
         */
        public Builder setNasIp(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            nasIp_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets field 7 to the empty default.
         */
        public Builder clearNasIp() {

            nasIp_ = getDefaultInstance().getNasIp();
            onChanged();
            return this;
        }

        /**
         * Stores validated UTF-8 bytes for field 7.
         */
        public Builder setNasIpBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            nasIp_ = value;
            onChanged();
            return this;
        }

        /**
         * Plain holder used until getStartTimeBuilder is first called. After that it stays null,
         * and startTimeBuilder_ holds the value until a clear.
         */
        private Timestamp startTime_;
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> startTimeBuilder_;

        /**
         * Either holder counts. Once the field builder exists, the field is present even if
         * nothing was set in it.
         */
        public boolean hasStartTime() {
            return startTimeBuilder_ != null || startTime_ != null;
        }

        public Timestamp getStartTime() {
            if (startTimeBuilder_ == null) {
                return startTime_ == null ? Timestamp.getDefaultInstance() : startTime_;
            } else {
                return startTimeBuilder_.getMessage();
            }
        }

        /**
         * Without a field builder, it stores the value and notifies the parent. Otherwise it hands
         * the value to the field builder, which does its own notification.
         */
        public Builder setStartTime(Timestamp value) {
            if (startTimeBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                startTime_ = value;

                onChanged();
            } else {
                startTimeBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Builds builderForValue immediately, so later changes to that builder are not seen here.
         */
        public Builder setStartTime(
                Timestamp.Builder builderForValue) {
            if (startTimeBuilder_ == null) {
                startTime_ = builderForValue.build();

                onChanged();
            } else {
                startTimeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Merges into an existing value, or adopts value when none is set. For example, seconds
         * 10, nanos 0 merged with seconds 0, nanos 500 gives seconds 10, nanos 500, because zero
         * scalars in value are not copied.
         */
        public Builder mergeStartTime(Timestamp value) {
            if (startTimeBuilder_ == null) {
                if (startTime_ != null) {
                    startTime_ =
                            Timestamp.newBuilder(startTime_).mergeFrom(value).buildPartial();
                } else {
                    startTime_ = value;
                }

                onChanged();
            } else {
                startTimeBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Makes the field absent again. Dropping the field builder also cuts any handed-out
         * Timestamp.Builder off from this Builder.
         */
        public Builder clearStartTime() {
            if (startTimeBuilder_ == null) {
                startTime_ = null;
                onChanged();
            } else {
                startTime_ = null;
                startTimeBuilder_ = null;
            }

            return this;
        }

        /**
         * Creates the field builder on first use, moving the current value into it, and returns
         * its nested Timestamp.Builder. Edits through it appear in getStartTime and buildPartial,
         * and the field counts as present from this call on.
         */
        public Timestamp.Builder getStartTimeBuilder() {

            onChanged();
            return getStartTimeFieldBuilder().getBuilder();
        }

        /**
         * Returns the live nested builder's view when one exists, so callers see edits made
         * through getStartTimeBuilder without a build.
         */
        public TimestampOrBuilder getStartTimeOrBuilder() {
            if (startTimeBuilder_ != null) {
                return startTimeBuilder_.getMessageOrBuilder();
            } else {
                return startTime_ == null ? Timestamp.getDefaultInstance() : startTime_;
            }
        }

        /**
         * isClean() tells the field builder whether this Builder still has to be told about
         * changes. The plain field is then nulled, so startTimeBuilder_ is the only holder of the
         * value.
         */
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getStartTimeFieldBuilder() {
            if (startTimeBuilder_ == null) {
                startTimeBuilder_ = new SingleFieldBuilderV3<>(
                        getStartTime(),
                        getParentForChildren(),
                        isClean());
                startTime_ = null;
            }
            return startTimeBuilder_;
        }

        /**
         * Plain holder for field 9, used until getEndTimeBuilder switches to endTimeBuilder_.
         */
        private Timestamp endTime_;
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> endTimeBuilder_;

        /**
         * Also true once getEndTimeBuilder has been called, even with nothing set.
         */
        public boolean hasEndTime() {
            return endTimeBuilder_ != null || endTime_ != null;
        }

        /**
         * Reads from whichever holder is active. It never returns null.
         */
        public Timestamp getEndTime() {
            if (endTimeBuilder_ == null) {
                return endTime_ == null ? Timestamp.getDefaultInstance() : endTime_;
            } else {
                return endTimeBuilder_.getMessage();
            }
        }

        /**
         * A null value is rejected directly on the plain path. On the field-builder path the value
         * goes to setMessage.
         */
        public Builder setEndTime(Timestamp value) {
            if (endTimeBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                endTime_ = value;

                onChanged();
            } else {
                endTimeBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Takes a snapshot of builderForValue; later edits to it are not reflected.
         */
        public Builder setEndTime(
                Timestamp.Builder builderForValue) {
            if (endTimeBuilder_ == null) {
                endTime_ = builderForValue.build();

                onChanged();
            } else {
                endTimeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Merges into the current end time when one exists, and otherwise adopts value as it is.
         */
        public Builder mergeEndTime(Timestamp value) {
            if (endTimeBuilder_ == null) {
                if (endTime_ != null) {
                    endTime_ =
                            Timestamp.newBuilder(endTime_).mergeFrom(value).buildPartial();
                } else {
                    endTime_ = value;
                }

                onChanged();
            } else {
                endTimeBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Makes field 9 absent and discards any nested builder.
         */
        public Builder clearEndTime() {
            if (endTimeBuilder_ == null) {
                endTime_ = null;
                onChanged();
            } else {
                endTime_ = null;
                endTimeBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches field 9 to builder mode and returns the editable nested Timestamp.Builder.
         */
        public Timestamp.Builder getEndTimeBuilder() {

            onChanged();
            return getEndTimeFieldBuilder().getBuilder();
        }

        public TimestampOrBuilder getEndTimeOrBuilder() {
            if (endTimeBuilder_ != null) {
                return endTimeBuilder_.getMessageOrBuilder();
            } else {
                return endTime_ == null ? Timestamp.getDefaultInstance() : endTime_;
            }
        }

        /**
         * Seeds the field builder with the current end time (or the default Timestamp) and clears
         * the plain holder.
         */
        private SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getEndTimeFieldBuilder() {
            if (endTimeBuilder_ == null) {
                endTimeBuilder_ = new SingleFieldBuilderV3<>(
                        getEndTime(),
                        getParentForChildren(),
                        isClean());
                endTime_ = null;
            }
            return endTimeBuilder_;
        }

        /**
         * Plain holder for field 10, a Duration, used until getSessionTimeBuilder switches to
         * sessionTimeBuilder_.
         */
        private Duration sessionTime_;
        private SingleFieldBuilderV3<
                Duration, Duration.Builder, DurationOrBuilder> sessionTimeBuilder_;

        /**
         * Presence follows whichever holder is active, independent of the Duration's value.
         */
        public boolean hasSessionTime() {
            return sessionTimeBuilder_ != null || sessionTime_ != null;
        }

        /**
         * Returns the default Duration when the field is absent.
         */
        public Duration getSessionTime() {
            if (sessionTimeBuilder_ == null) {
                return sessionTime_ == null ? Duration.getDefaultInstance() : sessionTime_;
            } else {
                return sessionTimeBuilder_.getMessage();
            }
        }

        /**
         * Replaces any earlier session time outright. Use mergeSessionTime to combine values
         * instead.
         */
        public Builder setSessionTime(Duration value) {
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
         * Builds the given Duration.Builder now and stores the result.
         */
        public Builder setSessionTime(
                Duration.Builder builderForValue) {
            if (sessionTimeBuilder_ == null) {
                sessionTime_ = builderForValue.build();

                onChanged();
            } else {
                sessionTimeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Combines with an existing Duration through its own merge, or adopts value when none is
         * set.
         */
        public Builder mergeSessionTime(Duration value) {
            if (sessionTimeBuilder_ == null) {
                if (sessionTime_ != null) {
                    sessionTime_ =
                            Duration.newBuilder(sessionTime_).mergeFrom(value).buildPartial();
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
         * Makes field 10 absent and discards any nested builder.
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
         * Returns a nested Duration.Builder whose edits flow into this Builder. Calling it marks
         * the field present.
         */
        public Duration.Builder getSessionTimeBuilder() {

            onChanged();
            return getSessionTimeFieldBuilder().getBuilder();
        }

        public DurationOrBuilder getSessionTimeOrBuilder() {
            if (sessionTimeBuilder_ != null) {
                return sessionTimeBuilder_.getMessageOrBuilder();
            } else {
                return sessionTime_ == null ? Duration.getDefaultInstance() : sessionTime_;
            }
        }

        /**
         * Creates the field builder from the current Duration and nulls the plain holder, so the
         * two holders are never both in use.
         */
        private SingleFieldBuilderV3<
                Duration, Duration.Builder, DurationOrBuilder>
        getSessionTimeFieldBuilder() {
            if (sessionTimeBuilder_ == null) {
                sessionTimeBuilder_ = new SingleFieldBuilderV3<>(
                        getSessionTime(),
                        getParentForChildren(),
                        isClean());
                sessionTime_ = null;
            }
            return sessionTimeBuilder_;
        }

        /**
         * Plain holder for field 11, used until getInputOctetsBuilder switches to
         * inputOctetsBuilder_.
         */
        private BInteger inputOctets_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> inputOctetsBuilder_;

        /**
         * True when either holder is in use.
         */
        public boolean hasInputOctets() {
            return inputOctetsBuilder_ != null || inputOctets_ != null;
        }

        /**
         * Returns BInteger's default instance when field 11 is absent.
         */
        public BInteger getInputOctets() {
            if (inputOctetsBuilder_ == null) {
                return inputOctets_ == null ? BInteger.getDefaultInstance() : inputOctets_;
            } else {
                return inputOctetsBuilder_.getMessage();
            }
        }

        /**
         * Stores value directly or passes it to the active field builder.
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

        /**
         * Builds the given BInteger.Builder now, so it can be reused afterwards without affecting
         * this field.
         */
        public Builder setInputOctets(
                BInteger.Builder builderForValue) {
            if (inputOctetsBuilder_ == null) {
                inputOctets_ = builderForValue.build();

                onChanged();
            } else {
                inputOctetsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Merges through BInteger's own builder when a value exists; the rules for combining are
         * BInteger's.
         */
        public Builder mergeInputOctets(BInteger value) {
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
         * Makes field 11 absent and discards any nested builder.
         */
        public Builder clearInputOctets() {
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
         * Switches field 11 to builder mode and returns its editable BInteger.Builder.
         */
        public BInteger.Builder getInputOctetsBuilder() {

            onChanged();
            return getInputOctetsFieldBuilder().getBuilder();
        }

        /**
         * Prefers the live nested builder's view when one exists.
         */
        public BIntegerOrBuilder getInputOctetsOrBuilder() {
            if (inputOctetsBuilder_ != null) {
                return inputOctetsBuilder_.getMessageOrBuilder();
            } else {
                return inputOctets_ == null ?
                        BInteger.getDefaultInstance() : inputOctets_;
            }
        }

        /**
         * Seeds the field builder from the current value and clears the plain holder.
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getInputOctetsFieldBuilder() {
            if (inputOctetsBuilder_ == null) {
                inputOctetsBuilder_ = new SingleFieldBuilderV3<>(
                        getInputOctets(),
                        getParentForChildren(),
                        isClean());
                inputOctets_ = null;
            }
            return inputOctetsBuilder_;
        }

        /**
         * Plain holder for field 12, used until getOutputOctetsBuilder switches to
         * outputOctetsBuilder_.
         */
        private BInteger outputOctets_;
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder> outputOctetsBuilder_;

        /**
         * True when either holder is in use.
         */
        public boolean hasOutputOctets() {
            return outputOctetsBuilder_ != null || outputOctets_ != null;
        }

        /**
         * Returns BInteger's default instance when field 12 is absent.
         */
        public BInteger getOutputOctets() {
            if (outputOctetsBuilder_ == null) {
                return outputOctets_ == null ? BInteger.getDefaultInstance() : outputOctets_;
            } else {
                return outputOctetsBuilder_.getMessage();
            }
        }

        /**
         * Stores value directly or passes it to the active field builder.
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
         * Builds the given builder now and stores the result for field 12.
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
         * Merges into an existing value for field 12, or adopts value when none is set.
         */
        public Builder mergeOutputOctets(BInteger value) {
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
         * Makes field 12 absent and discards any nested builder.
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
         * Switches field 12 to builder mode and returns its editable BInteger.Builder.
         */
        public BInteger.Builder getOutputOctetsBuilder() {

            onChanged();
            return getOutputOctetsFieldBuilder().getBuilder();
        }

        /**
         * Prefers the live nested builder's view when one exists.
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
         * Seeds the field builder from the current value and clears the plain holder.
         */
        private SingleFieldBuilderV3<
                BInteger, BInteger.Builder, BIntegerOrBuilder>
        getOutputOctetsFieldBuilder() {
            if (outputOctetsBuilder_ == null) {
                outputOctetsBuilder_ = new SingleFieldBuilderV3<>(
                        getOutputOctets(),
                        getParentForChildren(),
                        isClean());
                outputOctets_ = null;
            }
            return outputOctetsBuilder_;
        }
        /**
         * Replaces all unknown fields at once, returning this Builder for chaining.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }
        /**
         * Adds to the existing unknown fields instead of replacing them; mergeFrom uses this for
         * other's unknown fields.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:UserSessionItem)
    }

    // @@protoc_insertion_point(class_scope:UserSessionItem)
    private static final UserSessionItem DEFAULT_INSTANCE;
    static {
        // Built once, with every string empty and every message field null. toBuilder's fast path
        // and mergeFrom's early return compare against this exact instance by identity.
        DEFAULT_INSTANCE = new UserSessionItem();
    }
    public static UserSessionItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Every parseFrom overload ends up here. parsePartialFrom runs the stream constructor, and
     * AbstractParser adds the initialization check and wraps plain I/O errors.
     */
    private static final Parser<UserSessionItem>
            PARSER = new AbstractParser<UserSessionItem>() {
        @Override
        public UserSessionItem parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new UserSessionItem(input, extensionRegistry);
        }
    };
    /**
     * Exposes the shared parser, for example for nesting this message inside others or for
     * streaming reads.
     */
    public static Parser<UserSessionItem> parser() {
        return PARSER;
    }

    /**
     * Returns the same parser as parser(), for callers holding only a Message reference.
     */
    @Override
    public Parser<UserSessionItem> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the shared empty instance, the same object getDefaultInstance gives.
     */
    @Override
    public UserSessionItem getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
