/*
 * Holds a protobuf message made of a repeated list of AccountStatistics entries (field 1) and an
 * unsigned 64-bit total count (field 11), and converts it to and from the wire format. Parsing
 * goes through the static PARSER, which calls the stream constructor to read tags until the input
 * ends. writeTo and getSerializedSize follow the same rules, writing each entry and leaving out a
 * zero count. The nested Builder keeps the entries either as a plain list or, once builder-style
 * access is asked for, in a RepeatedFieldBuilderV3. buildPartial then hands that list to the new
 * message as a read-only list.
 */
package org.cyberix.wifi.customer.proto;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Protobuf type {@code AccountStatisticsResponse}
 */
public final class AccountStatisticsResponse extends GeneratedMessageV3
    implements
    AccountStatisticsResponseOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use AccountStatisticsResponse.newBuilder() to construct.
  private AccountStatisticsResponse(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the starting state of parsing; the shared empty list keeps
   * every getter from seeing null.
   */
  private AccountStatisticsResponse() {
    account_ = java.util.Collections.emptyList();
  }

  /**
   * Lets the protobuf runtime create a fresh empty instance; the parameter only selects this
   * overload.
   */
  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new AccountStatisticsResponse();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads one message. Tag 0 ends the input; tag 10 is field 1 as length-delimited (1<<3|2 = 10)
   * and appends an entry; tag 88 is field 11 as varint (11<<3|0 = 88) and sets the count. A count
   * seen twice keeps the last value, and every other tag is kept as an unknown field.
   */
  private AccountStatisticsResponse(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any byte is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x1 records that account_ has been swapped for a private ArrayList, so the first field-1
    // entry replaces the shared empty list and later entries append to it.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              account_ = new java.util.ArrayList<AccountStatistics>();
              mutable_bitField0_ |= 0x00000001;
            }
            account_.add(
                input.readMessage(AccountStatistics.parser(), extensionRegistry));
            break;
          }
          case 88: {

            totalCount_ = input.readUInt64();
            break;
          }
          default: {
            // A false result means an end-group tag was read, which also stops the loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message rides on the exception, so Builder.mergeFrom can still merge
      // what was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so even an unfinished message ends with a read-only
      // list and built unknown fields.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        account_ = java.util.Collections.unmodifiableList(account_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return Stats.internal_static_AccountStatisticsResponse_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Stats.internal_static_AccountStatisticsResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            AccountStatisticsResponse.class, org.cyberix.wifi.customer.proto.AccountStatisticsResponse.Builder.class);
  }

  public static final int ACCOUNT_FIELD_NUMBER = 1;
  private List<AccountStatistics> account_;
  /**
   * Returns the stored list itself; after parsing or building it is read-only, so callers cannot
   * change the message through it.
   */
  public List<AccountStatistics> getAccountList() {
    return account_;
  }
  /**
   * Same list object as getAccountList, typed for the OrBuilder interface.
   */
  public List<? extends AccountStatisticsOrBuilder>
      getAccountOrBuilderList() {
    return account_;
  }
  @Override
  public int getAccountCount() {
    return account_.size();
  }
  @Override
  public AccountStatistics getAccount(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to count-1.
    return account_.get(index);
  }
  @Override
  public AccountStatisticsOrBuilder getAccountOrBuilder(
      int index) {
    return account_.get(index);
  }

  public static final int TOTALCOUNT_FIELD_NUMBER = 11;
  /**
   * Zero is the default and is treated as absent by writeTo, getSerializedSize and
   * Builder.mergeFrom.
   */
  private long totalCount_;
  @Override
  public long getTotalCount() {
    return totalCount_;
  }

  /**
   * Cache for isInitialized: -1 not yet computed, 0 false, 1 true. No field here is required, so
   * the first call stores 1.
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
    // Each entry is written in list order as a length-delimited field 1.
    for (int i = 0; i < account_.size(); i++) {
      output.writeMessage(1, account_.get(i));
    }
    // A zero count is left out; getSerializedSize applies the same rule, or its size would not
    // match the bytes written.
    if (totalCount_ != 0L) {
      output.writeUInt64(11, totalCount_);
    }
    // Unknown fields kept from parsing are written back, so they survive a round trip.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first computation; the fields are only set while the message is
    // constructed, so the cached value stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < account_.size(); i++) {
      size += CodedOutputStream
          .computeMessageSize(1, account_.get(i));
    }
    if (totalCount_ != 0L) {
      size += CodedOutputStream
          .computeUInt64Size(11, totalCount_);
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
    // A value of another type goes to the superclass comparison instead of returning false here.
    if (!(obj instanceof AccountStatisticsResponse)) {
      return super.equals(obj);
    }
    AccountStatisticsResponse other = (AccountStatisticsResponse) obj;

    // Compares the lists element by element, then the count, then the unknown fields; messages
    // that differ only in unknown fields are not equal.
    if (!getAccountList()
        .equals(other.getAccountList())) return false;
    if (getTotalCount()
        != other.getTotalCount()) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks a hash that has not been computed; a hash that is truly zero is simply recomputed
    // on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // The list adds to the hash only when it is non-empty, while the count is always mixed in,
    // zero included.
    if (getAccountCount() > 0) {
      hash = (37 * hash) + ACCOUNT_FIELD_NUMBER;
      hash = (53 * hash) + getAccountList().hashCode();
    }
    hash = (37 * hash) + TOTALCOUNT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getTotalCount());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands off to PARSER. The byte-based ones throw
   * InvalidProtocolBufferException on malformed data; the stream-based ones can also throw a plain
   * IOException.
   */
  public static AccountStatisticsResponse parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AccountStatisticsResponse parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AccountStatisticsResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AccountStatisticsResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AccountStatisticsResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AccountStatisticsResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AccountStatisticsResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static AccountStatisticsResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited variants first read a varint length prefix, so several messages can be read one
   * after another from one stream.
   */
  public static AccountStatisticsResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static AccountStatisticsResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static AccountStatisticsResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static AccountStatisticsResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance yields an empty Builder, through the identity check in
    // toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(AccountStatisticsResponse prototype) {
    // Copies the prototype's entries, its non-zero count and its unknown fields into a new
    // builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder tied to a parent, so that edits made through it notify the enclosing builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code AccountStatisticsResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      AccountStatisticsResponseOrBuilder {
    /**
     * The Builder collects entries and a count, and then build or buildPartial turns them into a
     * message.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Stats.internal_static_AccountStatisticsResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Stats.internal_static_AccountStatisticsResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AccountStatisticsResponse.class, org.cyberix.wifi.customer.proto.AccountStatisticsResponse.Builder.class);
    }

    // Construct using org.cyberix.wifi.customer.proto.AccountStatisticsResponse.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When this runtime switch is set, the list moves into the field builder at once instead of
      // on first builder access.
      if (AccountStatisticsResponse.alwaysUseFieldBuilders) {
        getAccountFieldBuilder();
      }
    }
    /**
     * Resets whichever storage form is in use: the plain list goes back to the shared empty list
     * with its ownership bit cleared, or the field builder is emptied in place.
     */
    @Override
    public Builder clear() {
      super.clear();
      if (accountBuilder_ == null) {
        account_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        accountBuilder_.clear();
      }
      totalCount_ = 0L;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Stats.internal_static_AccountStatisticsResponse_descriptor;
    }

    @Override
    public AccountStatisticsResponse getDefaultInstanceForType() {
      return AccountStatisticsResponse.getDefaultInstance();
    }

    @Override
    public AccountStatisticsResponse build() {
      AccountStatisticsResponse result = buildPartial();
      // The message's isInitialized always returns true, so this check never throws and build
      // gives the same result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public AccountStatisticsResponse buildPartial() {
      // The plain list is wrapped read-only and its ownership bit is cleared, so the next edit on
      // this builder copies it first instead of changing the built message's list.
      AccountStatisticsResponse result = new AccountStatisticsResponse(this);
      int from_bitField0_ = bitField0_;
      if (accountBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          account_ = java.util.Collections.unmodifiableList(account_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.account_ = account_;
      } else {
        result.account_ = accountBuilder_.build();
      }
      result.totalCount_ = totalCount_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A message of any other type goes to the superclass merge.
      if (other instanceof AccountStatisticsResponse) {
        return mergeFrom((AccountStatisticsResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Appends other's entries to this builder's, takes other's count only if it is non-zero, and
     * merges unknown fields. Example: this has [a] and count 2, other has [b, c] and count 5,
     * giving [a, b, c] and count 5; had other's count been 0, the count would stay 2. When this
     * list is empty, other's read-only list is borrowed without copying.
     */
    public Builder mergeFrom(AccountStatisticsResponse other) {
      if (other == AccountStatisticsResponse.getDefaultInstance()) return this;
      if (accountBuilder_ == null) {
        if (!other.account_.isEmpty()) {
          if (account_.isEmpty()) {
            account_ = other.account_;
            // With the bit cleared, the borrowed list is copied before any later edit, so other is
            // never changed.
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureAccountIsMutable();
            account_.addAll(other.account_);
          }
          onChanged();
        }
      } else {
        if (!other.account_.isEmpty()) {
          // An empty field builder is dropped so the borrowed list can be shared, and it is
          // recreated only when alwaysUseFieldBuilders is set.
          if (accountBuilder_.isEmpty()) {
            accountBuilder_.dispose();
            accountBuilder_ = null;
            account_ = other.account_;
            bitField0_ = (bitField0_ & ~0x00000001);
            accountBuilder_ =
              AccountStatisticsResponse.alwaysUseFieldBuilders ?
                 getAccountFieldBuilder() : null;
          } else {
            accountBuilder_.addAllMessages(other.account_);
          }
        }
      }
      if (other.getTotalCount() != 0L) {
        setTotalCount(other.getTotalCount());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields, so a builder is always complete.
      return true;
    }

    /**
     * Parses a whole message and merges it. If parsing fails, whatever was read before the error
     * is still merged in the finally block, and then the underlying IOException is rethrown.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      AccountStatisticsResponse parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (AccountStatisticsResponse) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x1 set means account_ is a private ArrayList this builder may edit. Cleared means it
     * may be shared, either the empty list or another message's list, and must be copied before
     * any edit.
     */
    private int bitField0_;

    private List<AccountStatistics> account_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write step run before every direct list edit; it copies at most once until the bit
     * is cleared again.
     */
    private void ensureAccountIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        account_ = new java.util.ArrayList<AccountStatistics>(account_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null until builder-style access is asked for. Once created it owns the entries and account_
     * becomes null, which is why every list method checks which form is in use.
     */
    private RepeatedFieldBuilderV3<
        AccountStatistics, AccountStatistics.Builder, AccountStatisticsOrBuilder> accountBuilder_;

    public List<AccountStatistics> getAccountList() {
      if (accountBuilder_ == null) {
        // Wrapped so that callers cannot edit the builder's list behind its ownership bit.
        return java.util.Collections.unmodifiableList(account_);
      } else {
        return accountBuilder_.getMessageList();
      }
    }
    public int getAccountCount() {
      if (accountBuilder_ == null) {
        return account_.size();
      } else {
        return accountBuilder_.getCount();
      }
    }
    public AccountStatistics getAccount(int index) {
      if (accountBuilder_ == null) {
        return account_.get(index);
      } else {
        return accountBuilder_.getMessage(index);
      }
    }
    /**
     * The index must be in 0 to count-1, and a null value is rejected.
     */
    public Builder setAccount(
        int index, AccountStatistics value) {
      if (accountBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureAccountIsMutable();
        account_.set(index, value);
        onChanged();
      } else {
        accountBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * The given builder is built at call time, so later changes to it do not reach this list.
     */
    public Builder setAccount(
        int index, AccountStatistics.Builder builderForValue) {
      if (accountBuilder_ == null) {
        ensureAccountIsMutable();
        account_.set(index, builderForValue.build());
        onChanged();
      } else {
        accountBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAccount(AccountStatistics value) {
      if (accountBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureAccountIsMutable();
        account_.add(value);
        onChanged();
      } else {
        accountBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * The index may be 0 to count; inserting at count appends.
     */
    public Builder addAccount(
        int index, AccountStatistics value) {
      if (accountBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureAccountIsMutable();
        account_.add(index, value);
        onChanged();
      } else {
        accountBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addAccount(
        AccountStatistics.Builder builderForValue) {
      if (accountBuilder_ == null) {
        ensureAccountIsMutable();
        account_.add(builderForValue.build());
        onChanged();
      } else {
        accountBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addAccount(
        int index, AccountStatistics.Builder builderForValue) {
      if (accountBuilder_ == null) {
        ensureAccountIsMutable();
        account_.add(index, builderForValue.build());
        onChanged();
      } else {
        accountBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * Appends the values in iteration order.
     */
    public Builder addAllAccount(
        Iterable<? extends AccountStatistics> values) {
      if (accountBuilder_ == null) {
        ensureAccountIsMutable();
        AbstractMessageLite.Builder.addAll(
            values, account_);
        onChanged();
      } else {
        accountBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * Drops the private list for the shared empty one instead of clearing it in place.
     */
    public Builder clearAccount() {
      if (accountBuilder_ == null) {
        account_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        accountBuilder_.clear();
      }
      return this;
    }
    public Builder removeAccount(int index) {
      if (accountBuilder_ == null) {
        ensureAccountIsMutable();
        account_.remove(index);
        onChanged();
      } else {
        accountBuilder_.remove(index);
      }
      return this;
    }
    /**
     * Moves storage into the field builder for good and returns a live builder for that entry;
     * edits to it show up in this builder's list.
     */
    public AccountStatistics.Builder getAccountBuilder(
        int index) {
      return getAccountFieldBuilder().getBuilder(index);
    }
    public AccountStatisticsOrBuilder getAccountOrBuilder(
        int index) {
      if (accountBuilder_ == null) {
        return account_.get(index);  } else {
        return accountBuilder_.getMessageOrBuilder(index);
      }
    }
    public List<? extends AccountStatisticsOrBuilder>
         getAccountOrBuilderList() {
      if (accountBuilder_ != null) {
        return accountBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(account_);
      }
    }
    public AccountStatistics.Builder addAccountBuilder() {
      // Appends a default entry and returns its builder, so the entry can be filled in place.
      return getAccountFieldBuilder().addBuilder(
          AccountStatistics.getDefaultInstance());
    }
    public AccountStatistics.Builder addAccountBuilder(
        int index) {
      return getAccountFieldBuilder().addBuilder(
          index, AccountStatistics.getDefaultInstance());
    }
    public List<AccountStatistics.Builder>
         getAccountBuilderList() {
      return getAccountFieldBuilder().getBuilderList();
    }
    /**
     * Builds the field builder from the current list and tells it whether the list is privately
     * owned, which decides whether it may edit the list directly. It then sets account_ to null,
     * so only one storage form is in use.
     */
    private RepeatedFieldBuilderV3<
        AccountStatistics, AccountStatistics.Builder, AccountStatisticsOrBuilder>
        getAccountFieldBuilder() {
      if (accountBuilder_ == null) {
        accountBuilder_ = new RepeatedFieldBuilderV3<
            AccountStatistics, AccountStatistics.Builder, AccountStatisticsOrBuilder>(
                account_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        account_ = null;
      }
      return accountBuilder_;
    }

    private long totalCount_ ;
    @Override
    public long getTotalCount() {
      return totalCount_;
    }
    /**
     * Any long is accepted; it is written as unsigned 64-bit, so a negative value takes ten varint
     * bytes.
     */
    public Builder setTotalCount(long value) {
      
      totalCount_ = value;
      onChanged();
      return this;
    }
    public Builder clearTotalCount() {
      
      totalCount_ = 0L;
      onChanged();
      return this;
    }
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
  }

  /**
   * Shared empty message; newBuilder, toBuilder and mergeFrom compare against it by identity.
   */
  private static final AccountStatisticsResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AccountStatisticsResponse();
  }

  public static AccountStatisticsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<AccountStatisticsResponse>
      PARSER = new AbstractParser<AccountStatisticsResponse>() {
    @Override
    public AccountStatisticsResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new AccountStatisticsResponse(input, extensionRegistry);
    }
  };

  public static Parser<AccountStatisticsResponse> parser() {
    return PARSER;
  }

  @Override
  public Parser<AccountStatisticsResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public AccountStatisticsResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
