/*
 * Holds one row of per-SSID Wi-Fi statistics (traffic, connection and client counts, lost packets,
 * active APs, SSID name and domain, and a summary flag) as a protobuf message, and converts it to
 * and from the wire format. Bytes come in through PARSER, which runs the stream constructor to
 * fill the fields tag by tag. Values built in code go into Builder, and buildPartial copies them
 * into a new message. writeTo and getSerializedSize write only fields that differ from their
 * defaults. Each string field holds either a String or a UTF-8 ByteString and switches form on
 * demand, and the shared DEFAULT_INSTANCE is where every fresh builder starts.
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code SSIDStatisticsItem}
 */
public  final class SSIDStatisticsItem extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:SSIDStatisticsItem)
    SSIDStatisticsItemOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SSIDStatisticsItem.newBuilder() to construct.
  private SSIDStatisticsItem(GeneratedMessageV3.Builder<?> builder) {
    // The base class takes the builder state it manages, such as unknown fields; the field values
    // themselves are assigned afterwards in Builder.buildPartial.
    super(builder);
  }
  private SSIDStatisticsItem() {
    // Numeric fields and summary keep the Java defaults of 0 and false, but the string fields must
    // start as "" so their getters never cast a null reference.
    ssidName_ = "";
    ssidDomain_ = "";
  }

  @Override
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Called by the base class when it needs a blank instance of this exact type.
    return new SSIDStatisticsItem();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return unknownFields;
  }
  private SSIDStatisticsItem(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starting from the default constructor means any field missing from the input keeps its
    // default value.
    this();
    // The registry is rejected before any bytes are consumed, so a null argument leaves the stream
    // untouched.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Tags this message does not know are gathered here instead of dropped, so they are written
    // back out again on serialization.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag is the field number shifted left by three bits, OR-ed with the wire type;
        // readTag returns 0 at the end of input, which ends the loop. A field seen twice is simply
        // assigned again, so the last value wins.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // parseUnknownField stores the field in unknownFields and returns false only for an
            // end-group tag, which also stops this message's loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0 = 8. Likewise 16 through 56 are
          // fields 2 to 7, each a varint.
          case 8: {
            // readUInt64 gives the raw 64 bits in a signed long, so a counter above Long.MAX_VALUE
            // comes out negative here and in the getter.
            bytesIn_ = input.readUInt64();
            break;
          }
          case 16: {
            bytesOut_ = input.readUInt64();
            break;
          }
          case 24: {
            connectionsCount_ = input.readUInt64();
            break;
          }
          case 32: {
            uniqMacCount_ = input.readUInt64();
            break;
          }
          case 40: {
            uniqUsersCount_ = input.readUInt64();
            break;
          }
          case 48: {
            pcktsLost_ = input.readUInt64();
            break;
          }
          case 56: {
            // A uint32 is stored in a Java int the same way, so values above Integer.MAX_VALUE
            // read as negative.
            activeAPs_ = input.readUInt32();
            break;
          }
          // Tag 66 is field 8 with wire type 2 (length-delimited): 8 << 3 | 2 = 66; tag 74 is
          // field 9 the same way.
          case 66: {
            // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8
            // instead of storing replacement characters.
            String s = input.readStringRequireUtf8();

            ssidName_ = s;
            break;
          }
          case 74: {
            String s = input.readStringRequireUtf8();

            ssidDomain_ = s;
            break;
          }
          // Tag 80 is field 10 as a varint: 10 << 3 | 0 = 80.
          case 80: {

            summary_ = input.readBool();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message goes with the exception, so a caller such as Builder.mergeFrom
      // can still use the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped so that this constructor throws only
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so even an unfinished message has its unknown fields
      // set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return Stats.internal_static_SSIDStatisticsItem_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective field accessors to this class and its
    // Builder the first time it is called; later calls reuse that table.
    return Stats.internal_static_SSIDStatisticsItem_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SSIDStatisticsItem.class,
            Builder.class);
  }

  /**
   * The field number constants are the same numbers that appear in the tags above, and hashCode
   * mixes them in.
   */
  public static final int BYTESIN_FIELD_NUMBER = 1;
  /**
   * Each of the six uint64 fields is kept in a signed long with the same 64 bits, and 0 marks the
   * field as unset.
   */
  private long bytesIn_;
  /**
   * <pre>
   * received bytes
   * </pre>
   *
   * <code>uint64 bytesIn = 1;</code>
   * @return The bytesIn.
   */
  public long getBytesIn() {
    return bytesIn_;
  }

  public static final int BYTESOUT_FIELD_NUMBER = 2;
  private long bytesOut_;
  /**
   * <pre>
   * transmitted bytes 
   * </pre>
   *
   * <code>uint64 bytesOut = 2;</code>
   * @return The bytesOut.
   */
  public long getBytesOut() {
    return bytesOut_;
  }

  public static final int CONNECTIONSCOUNT_FIELD_NUMBER = 3;
  private long connectionsCount_;
  /**
   * <pre>
   * connections count
   * </pre>
   *
   * <code>uint64 connectionsCount = 3;</code>
   * @return The connectionsCount.
   */
  public long getConnectionsCount() {
    return connectionsCount_;
  }

  public static final int UNIQMACCOUNT_FIELD_NUMBER = 4;
  private long uniqMacCount_;
  /**
   * <pre>
   * uniq MAC count
   * </pre>
   *
   * <code>uint64 uniqMacCount = 4;</code>
   * @return The uniqMacCount.
   */
  public long getUniqMacCount() {
    return uniqMacCount_;
  }

  public static final int UNIQUSERSCOUNT_FIELD_NUMBER = 5;
  private long uniqUsersCount_;
  /**
   * <pre>
   * uniq users count
   * </pre>
   *
   * <code>uint64 uniqUsersCount = 5;</code>
   * @return The uniqUsersCount.
   */
  public long getUniqUsersCount() {
    return uniqUsersCount_;
  }

  public static final int PCKTSLOST_FIELD_NUMBER = 6;
  private long pcktsLost_;
  /**
   * <pre>
   * lost packets
   * </pre>
   *
   * <code>uint64 pcktsLost = 6;</code>
   * @return The pcktsLost.
   */
  public long getPcktsLost() {
    return pcktsLost_;
  }

  public static final int ACTIVEAPS_FIELD_NUMBER = 7;
  private int activeAPs_;
  /**
   * <pre>
   * active APs count
   * </pre>
   *
   * <code>uint32 activeAPs = 7;</code>
   * @return The activeAPs.
   */
  public int getActiveAPs() {
    return activeAPs_;
  }

  public static final int SSIDNAME_FIELD_NUMBER = 8;
  /**
   * Holds either a String or a ByteString of the same text. volatile makes the form cached by a
   * getter visible to other threads; a race between two threads only repeats the conversion.
   */
  private volatile Object ssidName_;
  /**
   * <pre>
   * SSID
   * </pre>
   *
   * <code>string ssidName = 8;</code>
   * @return The ssidName.
   */
  public String getSsidName() {
    // The field is read once into a local so that the type check and the cast act on the same
    // object even if another thread swaps the cached form.
    Object ref = ssidName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      // The decoded String replaces the ByteString, so later calls to getSsidName return it
      // without decoding again.
      String s = bs.toStringUtf8();
      ssidName_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * SSID
   * </pre>
   *
   * <code>string ssidName = 8;</code>
   * @return The bytes for ssidName.
   */
  public ByteString
      getSsidNameBytes() {
    Object ref = ssidName_;
    if (ref instanceof String) {
      // The reverse conversion caches the UTF-8 bytes. Calls that alternate between getSsidName
      // and getSsidNameBytes therefore keep switching the stored form.
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      ssidName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SSIDDOMAIN_FIELD_NUMBER = 9;
  private volatile Object ssidDomain_;
  /**
   * <code>string ssidDomain = 9;</code>
   * @return The ssidDomain.
   */
  public String getSsidDomain() {
    Object ref = ssidDomain_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      ssidDomain_ = s;
      return s;
    }
  }
  /**
   * <code>string ssidDomain = 9;</code>
   * @return The bytes for ssidDomain.
   */
  public ByteString
      getSsidDomainBytes() {
    Object ref = ssidDomain_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      ssidDomain_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SUMMARY_FIELD_NUMBER = 10;
  private boolean summary_;
  /**
   * <pre>
   * line is summary?
   * </pre>
   *
   * <code>bool summary = 10;</code>
   * @return The summary.
   */
  public boolean getSummary() {
    return summary_;
  }

  /**
   * -1 means not yet checked, 1 means initialized and 0 means not. This message has no required
   * fields, so the check always settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields equal to their default (0, "", false) are skipped, and the rest go out in ascending
    // field number order, so a message with every field at its default writes only its unknown
    // fields.
    if (bytesIn_ != 0L) {
      output.writeUInt64(1, bytesIn_);
    }
    if (bytesOut_ != 0L) {
      output.writeUInt64(2, bytesOut_);
    }
    if (connectionsCount_ != 0L) {
      output.writeUInt64(3, connectionsCount_);
    }
    if (uniqMacCount_ != 0L) {
      output.writeUInt64(4, uniqMacCount_);
    }
    if (uniqUsersCount_ != 0L) {
      output.writeUInt64(5, uniqUsersCount_);
    }
    if (pcktsLost_ != 0L) {
      output.writeUInt64(6, pcktsLost_);
    }
    if (activeAPs_ != 0) {
      output.writeUInt32(7, activeAPs_);
    }
    // The emptiness check goes through getSsidNameBytes, which leaves the field cached as a
    // ByteString, so writeString can then copy the bytes without encoding the text again.
    if (!getSsidNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 8, ssidName_);
    }
    if (!getSsidDomainBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 9, ssidDomain_);
    }
    if (summary_ != false) {
      output.writeBool(10, summary_);
    }
    // Unknown fields captured during parsing are written after the known ones.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 marks a size that has not been computed. The fields do not change after construction, so
    // the first result can be cached.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Example: bytesIn_ = 300 needs 9 bits, so its varint is 2 bytes, plus 1 tag byte, adding 3. A
    // negative long such as -1 is a 10-byte varint and adds 11.
    if (bytesIn_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(1, bytesIn_);
    }
    if (bytesOut_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(2, bytesOut_);
    }
    if (connectionsCount_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(3, connectionsCount_);
    }
    if (uniqMacCount_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(4, uniqMacCount_);
    }
    if (uniqUsersCount_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(5, uniqUsersCount_);
    }
    if (pcktsLost_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(6, pcktsLost_);
    }
    if (activeAPs_ != 0) {
      size += CodedOutputStream
        .computeUInt32Size(7, activeAPs_);
    }
    // Each string adds its tag byte, a varint length and its UTF-8 byte count, so an SSID of 4
    // ASCII characters adds 6.
    if (!getSsidNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(8, ssidName_);
    }
    if (!getSsidDomainBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(9, ssidDomain_);
    }
    if (summary_ != false) {
      size += CodedOutputStream
        .computeBoolSize(10, summary_);
    }
    size += unknownFields.getSerializedSize();
    // Stored after the unknown fields are counted, so writeTo and this size always describe the
    // same bytes.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Any object of another type is handed to the base class comparison instead of returning false
    // here.
    if (!(obj instanceof SSIDStatisticsItem)) {
      return super.equals(obj);
    }
    SSIDStatisticsItem other = (SSIDStatisticsItem) obj;

    if (getBytesIn()
        != other.getBytesIn()) return false;
    if (getBytesOut()
        != other.getBytesOut()) return false;
    if (getConnectionsCount()
        != other.getConnectionsCount()) return false;
    if (getUniqMacCount()
        != other.getUniqMacCount()) return false;
    if (getUniqUsersCount()
        != other.getUniqUsersCount()) return false;
    if (getPcktsLost()
        != other.getPcktsLost()) return false;
    if (getActiveAPs()
        != other.getActiveAPs()) return false;
    // Strings are compared as decoded Strings, so two messages are equal whether their text is
    // cached as a String or as a ByteString.
    if (!getSsidName()
        .equals(other.getSsidName())) return false;
    if (!getSsidDomain()
        .equals(other.getSsidDomain())) return false;
    if (getSummary()
        != other.getSummary()) return false;
    // Unknown fields count too: two messages with equal known fields but different unparsed extras
    // are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks a hash that has not been computed, so a message whose hash really is 0 recomputes it
    // on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Every field mixes in both its number and its value, and equals compares the same values, so
    // equal messages always get equal hashes.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + BYTESIN_FIELD_NUMBER;
    // Internal.hashLong folds the high 32 bits into the low 32, so for example a value of 1
    // contributes 1.
    hash = (53 * hash) + Internal.hashLong(
        getBytesIn());
    hash = (37 * hash) + BYTESOUT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getBytesOut());
    hash = (37 * hash) + CONNECTIONSCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getConnectionsCount());
    hash = (37 * hash) + UNIQMACCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getUniqMacCount());
    hash = (37 * hash) + UNIQUSERSCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getUniqUsersCount());
    hash = (37 * hash) + PCKTSLOST_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getPcktsLost());
    hash = (37 * hash) + ACTIVEAPS_FIELD_NUMBER;
    // The uint32 is added as its raw int value with no folding step.
    hash = (53 * hash) + getActiveAPs();
    hash = (37 * hash) + SSIDNAME_FIELD_NUMBER;
    hash = (53 * hash) + getSsidName().hashCode();
    hash = (37 * hash) + SSIDDOMAIN_FIELD_NUMBER;
    hash = (53 * hash) + getSsidDomain().hashCode();
    hash = (37 * hash) + SUMMARY_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getSummary());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SSIDStatisticsItem parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // These overloads only pick a parser input type. The in-memory forms throw
    // InvalidProtocolBufferException when the data is malformed.
    return PARSER.parseFrom(data);
  }
  public static SSIDStatisticsItem parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SSIDStatisticsItem parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SSIDStatisticsItem parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SSIDStatisticsItem parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SSIDStatisticsItem parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SSIDStatisticsItem parseFrom(InputStream input)
      throws IOException {
    // parseWithIOException unwraps a wrapped IOException, so stream callers see the real I/O error
    // and not a protocol error.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SSIDStatisticsItem parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static SSIDStatisticsItem parseDelimitedFrom(InputStream input)
      throws IOException {
    // The delimited form first reads a varint length and then parses only that many bytes, so
    // several messages can be read one after another from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SSIDStatisticsItem parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SSIDStatisticsItem parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SSIDStatisticsItem parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder gives an empty builder, so every new builder starts with all
    // fields at their defaults.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SSIDStatisticsItem prototype) {
    // The merge copies only the prototype's non-default fields, and since the builder starts empty
    // the result matches the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so it gets a plain new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent passed here is the builder that receives onChanged notifications from this one.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code SSIDStatisticsItem}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:SSIDStatisticsItem)
      SSIDStatisticsItemOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Stats.internal_static_SSIDStatisticsItem_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Stats.internal_static_SSIDStatisticsItem_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SSIDStatisticsItem.class,
              Builder.class);
    }

    // Construct using org.cyberix.wifi.customer.proto.SSIDStatisticsItem.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (SSIDStatisticsItem.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to the value the message's no-arg constructor gives it, and the base
      // class clear also drops unknown fields.
      super.clear();
      bytesIn_ = 0L;

      bytesOut_ = 0L;

      connectionsCount_ = 0L;

      uniqMacCount_ = 0L;

      uniqUsersCount_ = 0L;

      pcktsLost_ = 0L;

      activeAPs_ = 0;

      ssidName_ = "";

      ssidDomain_ = "";

      summary_ = false;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Stats.internal_static_SSIDStatisticsItem_descriptor;
    }

    @Override
    public SSIDStatisticsItem getDefaultInstanceForType() {
      return SSIDStatisticsItem.getDefaultInstance();
    }

    @Override
    public SSIDStatisticsItem build() {
      // isInitialized always returns true for this type, so build never throws and returns the
      // same result as buildPartial.
      SSIDStatisticsItem result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SSIDStatisticsItem buildPartial() {
      // Values are copied field by field. String fields pass on whichever String or ByteString
      // object the builder holds, and both are immutable.
      SSIDStatisticsItem result = new SSIDStatisticsItem(this);
      result.bytesIn_ = bytesIn_;
      result.bytesOut_ = bytesOut_;
      result.connectionsCount_ = connectionsCount_;
      result.uniqMacCount_ = uniqMacCount_;
      result.uniqUsersCount_ = uniqUsersCount_;
      result.pcktsLost_ = pcktsLost_;
      result.activeAPs_ = activeAPs_;
      result.ssidName_ = ssidName_;
      result.ssidDomain_ = ssidDomain_;
      result.summary_ = summary_;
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
      // A message of this exact type takes the typed merge below, and anything else goes through
      // the reflective merge of the base class.
      if (other instanceof SSIDStatisticsItem) {
        return mergeFrom((SSIDStatisticsItem)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SSIDStatisticsItem other) {
      // Merging the shared default instance would copy nothing, so it returns at once.
      if (other == SSIDStatisticsItem.getDefaultInstance()) return this;
      // Only non-default values overwrite, so a zero in other can never clear a field here.
      // Example: this bytesIn is 5; other's 0 leaves 5, and other's 7 sets 7.
      if (other.getBytesIn() != 0L) {
        setBytesIn(other.getBytesIn());
      }
      if (other.getBytesOut() != 0L) {
        setBytesOut(other.getBytesOut());
      }
      if (other.getConnectionsCount() != 0L) {
        setConnectionsCount(other.getConnectionsCount());
      }
      if (other.getUniqMacCount() != 0L) {
        setUniqMacCount(other.getUniqMacCount());
      }
      if (other.getUniqUsersCount() != 0L) {
        setUniqUsersCount(other.getUniqUsersCount());
      }
      if (other.getPcktsLost() != 0L) {
        setPcktsLost(other.getPcktsLost());
      }
      if (other.getActiveAPs() != 0) {
        setActiveAPs(other.getActiveAPs());
      }
      if (!other.getSsidName().isEmpty()) {
        // The raw stored object is copied, so other's current String or ByteString form is kept
        // without any conversion or UTF-8 check.
        ssidName_ = other.ssidName_;
        onChanged();
      }
      if (!other.getSsidDomain().isEmpty()) {
        ssidDomain_ = other.ssidDomain_;
        onChanged();
      }
      if (other.getSummary() != false) {
        setSummary(other.getSummary());
      }
      // Unknown fields are combined with this builder's own instead of replacing them.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      SSIDStatisticsItem parsedMessage = null;
      try {
        // parsePartialFrom skips the isInitialized check that the ordinary parse does.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure the unfinished message is recovered so the finally block can still merge the
        // fields read before the error.
        parsedMessage = (SSIDStatisticsItem) e.getUnfinishedMessage();
        // The exception is rethrown after the finally block merges, so the builder keeps the
        // partial data but the caller still learns of the failure.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * The builder keeps its own copy of each field. Changes here never reach a message that was
     * already built.
     */
    private long bytesIn_ ;
    /**
     * <pre>
     * received bytes
     * </pre>
     *
     * <code>uint64 bytesIn = 1;</code>
     * @return The bytesIn.
     */
    @Override
    public long getBytesIn() {
      return bytesIn_;
    }
    /**
     * <pre>
     * received bytes
     * </pre>
     *
     * <code>uint64 bytesIn = 1;</code>
     * @param value The bytesIn to set.
     * @return This builder for chaining.
     */
    public Builder setBytesIn(long value) {
      
      // Any long is accepted, and a negative value is written as the matching large unsigned
      // number.
      bytesIn_ = value;
      // onChanged tells a parent builder, if there is one, that this builder has changed.
      onChanged();
      return this;
    }
    /**
     * <pre>
     * received bytes
     * </pre>
     *
     * <code>uint64 bytesIn = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearBytesIn() {
      
      bytesIn_ = 0L;
      onChanged();
      return this;
    }

    private long bytesOut_ ;
    /**
     * <pre>
     * transmitted bytes 
     * </pre>
     *
     * <code>uint64 bytesOut = 2;</code>
     * @return The bytesOut.
     */
    @Override
    public long getBytesOut() {
      return bytesOut_;
    }
    /**
     * <pre>
     * transmitted bytes 
     * </pre>
     *
     * <code>uint64 bytesOut = 2;</code>
     * @param value The bytesOut to set.
     * @return This builder for chaining.
     */
    public Builder setBytesOut(long value) {
      
      bytesOut_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * transmitted bytes 
     * </pre>
     *
     * <code>uint64 bytesOut = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearBytesOut() {
      
      bytesOut_ = 0L;
      onChanged();
      return this;
    }

    private long connectionsCount_ ;
    /**
     * <pre>
     * connections count
     * </pre>
     *
     * <code>uint64 connectionsCount = 3;</code>
     * @return The connectionsCount.
     */
    @Override
    public long getConnectionsCount() {
      return connectionsCount_;
    }
    /**
     * <pre>
     * connections count
     * </pre>
     *
     * <code>uint64 connectionsCount = 3;</code>
     * @param value The connectionsCount to set.
     * @return This builder for chaining.
     */
    public Builder setConnectionsCount(long value) {
      
      connectionsCount_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * connections count
     * </pre>
     *
     * <code>uint64 connectionsCount = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearConnectionsCount() {
      
      connectionsCount_ = 0L;
      onChanged();
      return this;
    }

    private long uniqMacCount_ ;
    /**
     * <pre>
     * uniq MAC count
     * </pre>
     *
     * <code>uint64 uniqMacCount = 4;</code>
     * @return The uniqMacCount.
     */
    @Override
    public long getUniqMacCount() {
      return uniqMacCount_;
    }
    /**
     * <pre>
     * uniq MAC count
     * </pre>
     *
     * <code>uint64 uniqMacCount = 4;</code>
     * @param value The uniqMacCount to set.
     * @return This builder for chaining.
     */
    public Builder setUniqMacCount(long value) {
      
      uniqMacCount_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * uniq MAC count
     * </pre>
     *
     * <code>uint64 uniqMacCount = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearUniqMacCount() {
      
      uniqMacCount_ = 0L;
      onChanged();
      return this;
    }

    private long uniqUsersCount_ ;
    /**
     * <pre>
     * uniq users count
     * </pre>
     *
     * <code>uint64 uniqUsersCount = 5;</code>
     * @return The uniqUsersCount.
     */
    @Override
    public long getUniqUsersCount() {
      return uniqUsersCount_;
    }
    /**
     * <pre>
     * uniq users count
     * </pre>
     *
     * <code>uint64 uniqUsersCount = 5;</code>
     * @param value The uniqUsersCount to set.
     * @return This builder for chaining.
     */
    public Builder setUniqUsersCount(long value) {
      
      uniqUsersCount_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * uniq users count
     * </pre>
     *
     * <code>uint64 uniqUsersCount = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearUniqUsersCount() {
      
      uniqUsersCount_ = 0L;
      onChanged();
      return this;
    }

    private long pcktsLost_ ;
    /**
     * <pre>
     * lost packets
     * </pre>
     *
     * <code>uint64 pcktsLost = 6;</code>
     * @return The pcktsLost.
     */
    @Override
    public long getPcktsLost() {
      return pcktsLost_;
    }
    /**
     * <pre>
     * lost packets
     * </pre>
     *
     * <code>uint64 pcktsLost = 6;</code>
     * @param value The pcktsLost to set.
     * @return This builder for chaining.
     */
    public Builder setPcktsLost(long value) {
      
      pcktsLost_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * lost packets
     * </pre>
     *
     * <code>uint64 pcktsLost = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearPcktsLost() {
      
      pcktsLost_ = 0L;
      onChanged();
      return this;
    }

    private int activeAPs_ ;
    /**
     * <pre>
     * active APs count
     * </pre>
     *
     * <code>uint32 activeAPs = 7;</code>
     * @return The activeAPs.
     */
    @Override
    public int getActiveAPs() {
      return activeAPs_;
    }
    /**
     * <pre>
     * active APs count
     * </pre>
     *
     * <code>uint32 activeAPs = 7;</code>
     * @param value The activeAPs to set.
     * @return This builder for chaining.
     */
    public Builder setActiveAPs(int value) {
      
      activeAPs_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * active APs count
     * </pre>
     *
     * <code>uint32 activeAPs = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearActiveAPs() {
      
      activeAPs_ = 0;
      onChanged();
      return this;
    }

    /**
     * As in the message, this holds either a String or a UTF-8 ByteString, and "" stands for an
     * unset SSID name.
     */
    private Object ssidName_ = "";
    /**
     * <pre>
     * SSID
     * </pre>
     *
     * <code>string ssidName = 8;</code>
     * @return The ssidName.
     */
    public String getSsidName() {
      Object ref = ssidName_;
      // Same lazy swap as the message getter, with the branches in the other order.
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        ssidName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * SSID
     * </pre>
     *
     * <code>string ssidName = 8;</code>
     * @return The bytes for ssidName.
     */
    public ByteString
        getSsidNameBytes() {
      Object ref = ssidName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        ssidName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * SSID
     * </pre>
     *
     * <code>string ssidName = 8;</code>
     * @param value The ssidName to set.
     * @return This builder for chaining.
     */
    public Builder setSsidName(
        String value) {
      // Null is rejected here; clearSsidName resets the field to "".
      if (value == null) {
    throw new NullPointerException();
  }
  
      ssidName_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * SSID
     * </pre>
     *
     * <code>string ssidName = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearSsidName() {
      
      // The default instance's name is "", so this gives the field the same value it has in a
      // fresh builder.
      ssidName_ = getDefaultInstance().getSsidName();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * SSID
     * </pre>
     *
     * <code>string ssidName = 8;</code>
     * @param value The bytes for ssidName to set.
     * @return This builder for chaining.
     */
    public Builder setSsidNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid UTF-8, so
  // only valid text reaches the field.
  checkByteStringIsUtf8(value);
      
      ssidName_ = value;
      onChanged();
      return this;
    }

    /**
     * Same dual String or ByteString storage as ssidName_, with "" as the unset value.
     */
    private Object ssidDomain_ = "";
    /**
     * <code>string ssidDomain = 9;</code>
     * @return The ssidDomain.
     */
    public String getSsidDomain() {
      Object ref = ssidDomain_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        ssidDomain_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string ssidDomain = 9;</code>
     * @return The bytes for ssidDomain.
     */
    public ByteString
        getSsidDomainBytes() {
      Object ref = ssidDomain_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        ssidDomain_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string ssidDomain = 9;</code>
     * @param value The ssidDomain to set.
     * @return This builder for chaining.
     */
    public Builder setSsidDomain(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Stored as a String, so getSsidDomainBytes encodes it to UTF-8 on first use.
      ssidDomain_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string ssidDomain = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearSsidDomain() {
      
      // Resets the domain to "" taken from the default instance.
      ssidDomain_ = getDefaultInstance().getSsidDomain();
      onChanged();
      return this;
    }
    /**
     * <code>string ssidDomain = 9;</code>
     * @param value The bytes for ssidDomain to set.
     * @return This builder for chaining.
     */
    public Builder setSsidDomainBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 fails here with IllegalArgumentException and does not reach the field.
  checkByteStringIsUtf8(value);
      
      ssidDomain_ = value;
      onChanged();
      return this;
    }

    /**
     * false is both the default and the unset value, so writeTo only emits this field when it is
     * true.
     */
    private boolean summary_ ;
    /**
     * <pre>
     * line is summary?
     * </pre>
     *
     * <code>bool summary = 10;</code>
     * @return The summary.
     */
    @Override
    public boolean getSummary() {
      return summary_;
    }
    /**
     * <pre>
     * line is summary?
     * </pre>
     *
     * <code>bool summary = 10;</code>
     * @param value The summary to set.
     * @return This builder for chaining.
     */
    public Builder setSummary(boolean value) {
      
      summary_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * line is summary?
     * </pre>
     *
     * <code>bool summary = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearSummary() {
      
      summary_ = false;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the whole unknown field set; mergeUnknownFields below adds to it.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Used by mergeFrom(SSIDStatisticsItem) to combine another message's unknown fields with
      // this builder's.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:SSIDStatisticsItem)
  }

  // @@protoc_insertion_point(class_scope:SSIDStatisticsItem)
  private static final SSIDStatisticsItem DEFAULT_INSTANCE;
  static {
    // Created once when the class loads, with every field at its default. getDefaultInstance,
    // newBuilder and the clear methods for both strings all read from it.
    DEFAULT_INSTANCE = new SSIDStatisticsItem();
  }

  public static SSIDStatisticsItem getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SSIDStatisticsItem>
      PARSER = new AbstractParser<SSIDStatisticsItem>() {
    @Override
    public SSIDStatisticsItem parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the stream constructor. The ordinary parseFrom
      // path then also runs the isInitialized check, which always passes here.
      return new SSIDStatisticsItem(input, extensionRegistry);
    }
  };

  public static Parser<SSIDStatisticsItem> parser() {
    // Returns the same shared parser that every static parseFrom overload uses.
    return PARSER;
  }

  @Override
  public Parser<SSIDStatisticsItem> getParserForType() {
    return PARSER;
  }

  @Override
  public SSIDStatisticsItem getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
