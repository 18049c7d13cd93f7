/*
 * Declares the client and server bindings for a gRPC service named "Statistics" whose fifteen
 * methods are all unary and carry protobuf messages. Each method has a static getter that builds
 * its MethodDescriptor on first use and caches it. Those descriptors feed three client stub kinds
 * (callback, blocking and future), the server base class's bindService, and the service-wide
 * descriptor. On the server, bindService wraps the implementation in MethodHandlers tagged with
 * integer ids, and their invoke switch maps each id back to the matching overridable method. All
 * lazy caches share the class monitor as their lock, and because every getter builds what it needs
 * on demand, no call order is required.
 */
package org.cyberix.wifi.customer.proto;

import static io.grpc.MethodDescriptor.generateFullMethodName;

public final class StatisticsGrpc {

  /**
   * The private constructor prevents instances; every member is static or a nested type, so the
   * class serves only as a holder.
   */
  private StatisticsGrpc() {}

  /**
   * The bare name without a package prefix makes each full method name "Statistics/<Method>", for
   * example "Statistics/GetVersion". The literal is repeated in findServiceByName further down,
   * and the two must change together or schema lookups find no service.
   */
  public static final String SERVICE_NAME = "Statistics";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ApDomainTimeActionValue,
      DoubleResponse> getGetRadiusCountValueMethod;

  /**
   * The annotation repeats the full name, message types and call kind that the builder below sets,
   * for tools that read annotations instead of calling the getter; when a method is renamed or
   * retyped, both places must agree.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetRadiusCountValue",
      requestType = ApDomainTimeActionValue.class,
      responseType = DoubleResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ApDomainTimeActionValue,
      DoubleResponse> getGetRadiusCountValueMethod() {
    // The volatile field is read once into a local. After initialization the fast path then costs
    // a single volatile read, and the value checked is the same value returned.
    io.grpc.MethodDescriptor<ApDomainTimeActionValue, DoubleResponse> getGetRadiusCountValueMethod;
    // The first check runs without locking. Once a descriptor is stored it is never replaced, so
    // every caller after the first skips synchronization entirely.
    if ((getGetRadiusCountValueMethod = StatisticsGrpc.getGetRadiusCountValueMethod) == null) {
      // This locks on the class object, the same monitor used by every descriptor getter and by
      // getServiceDescriptor. Java monitors are reentrant, so getServiceDescriptor can call this
      // getter while it already holds the lock.
      synchronized (StatisticsGrpc.class) {
        // The second check under the lock is needed because two threads can both see null at the
        // first check. Only the first one to enter builds; the other re-reads the stored value, so
        // all callers share one instance.
        if ((getGetRadiusCountValueMethod = StatisticsGrpc.getGetRadiusCountValueMethod) == null) {
          // The chained assignment fills the field and the local from one build. The volatile
          // write publishes a complete descriptor to threads on the unlocked path.
          // generateFullMethodName gives "Statistics/GetRadiusCountValue", matching the
          // annotation. The marshallers use each message's default instance to parse bytes into
          // the right type. The schema supplier looks up the protobuf method descriptor by name
          // only when something asks for it.
          StatisticsGrpc.getGetRadiusCountValueMethod = getGetRadiusCountValueMethod =
              io.grpc.MethodDescriptor.<ApDomainTimeActionValue, DoubleResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetRadiusCountValue"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ApDomainTimeActionValue.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DoubleResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("GetRadiusCountValue"))
              .build();
        }
      }
    }
    // The local is returned rather than the field, avoiding another volatile read; both hold the
    // same instance at this point.
    return getGetRadiusCountValueMethod;
  }

  /**
   * This caches the GetRadiusKeyValueDiagram descriptor. It stays null until its getter first runs
   * and then stays fixed for the life of the class.
   */
  private static volatile io.grpc.MethodDescriptor<ApDomainTimeActionDiagram,
      GraphResponse> getGetRadiusKeyValueDiagramMethod;

  /**
   * The request type is ApDomainTimeActionDiagram and the response is GraphResponse. The
   * annotation and the builder must list the same pair.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetRadiusKeyValueDiagram",
      requestType = ApDomainTimeActionDiagram.class,
      responseType = GraphResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ApDomainTimeActionDiagram,
      GraphResponse> getGetRadiusKeyValueDiagramMethod() {
    // This uses the same double-checked pattern as the first getter, with a local copy, an
    // unlocked check, then a locked re-check on the shared class monitor.
    io.grpc.MethodDescriptor<ApDomainTimeActionDiagram, GraphResponse> getGetRadiusKeyValueDiagramMethod;
    if ((getGetRadiusKeyValueDiagramMethod = StatisticsGrpc.getGetRadiusKeyValueDiagramMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getGetRadiusKeyValueDiagramMethod = StatisticsGrpc.getGetRadiusKeyValueDiagramMethod) == null) {
          // The full name becomes "Statistics/GetRadiusKeyValueDiagram". The string passed to the
          // schema supplier must equal the method name in the proto file, otherwise
          // findMethodByName yields null for reflection-based tools.
          StatisticsGrpc.getGetRadiusKeyValueDiagramMethod = getGetRadiusKeyValueDiagramMethod =
              io.grpc.MethodDescriptor.<ApDomainTimeActionDiagram, GraphResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetRadiusKeyValueDiagram"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ApDomainTimeActionDiagram.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GraphResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("GetRadiusKeyValueDiagram"))
              .build();
        }
      }
    }
    // Callers always receive the cached instance, so comparing descriptors by identity works
    // across the stubs, bindService and getServiceDescriptor.
    return getGetRadiusKeyValueDiagramMethod;
  }

  /**
   * This caches the RetrieveTimeStatistic descriptor, which maps FunctionParam requests to
   * StatisticResponse replies.
   */
  private static volatile io.grpc.MethodDescriptor<FunctionParam,
      StatisticResponse> getRetrieveTimeStatisticMethod;

  /**
   * The annotation and the builder below must name the same pair of types, FunctionParam and
   * StatisticResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveTimeStatistic",
      requestType = FunctionParam.class,
      responseType = StatisticResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<FunctionParam,
      StatisticResponse> getRetrieveTimeStatisticMethod() {
    // This follows the same lazy pattern, so the first call from any thread builds the descriptor
    // and every later call returns it without locking.
    io.grpc.MethodDescriptor<FunctionParam, StatisticResponse> getRetrieveTimeStatisticMethod;
    if ((getRetrieveTimeStatisticMethod = StatisticsGrpc.getRetrieveTimeStatisticMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveTimeStatisticMethod = StatisticsGrpc.getRetrieveTimeStatisticMethod) == null) {
          // The full name becomes "Statistics/RetrieveTimeStatistic", and that string is what a
          // client sends and a server routes on.
          StatisticsGrpc.getRetrieveTimeStatisticMethod = getRetrieveTimeStatisticMethod =
              io.grpc.MethodDescriptor.<FunctionParam, StatisticResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveTimeStatistic"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  FunctionParam.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  StatisticResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveTimeStatistic"))
              .build();
        }
      }
    }
    return getRetrieveTimeStatisticMethod;
  }

  /**
   * This caches the RetrieveAPDomainTimeStatistics descriptor. Note the upper-case "AP", which
   * differs from RetrieveApTimeStatistics below. Full names are case-sensitive, so the two are
   * separate methods with ids 3 and 4.
   */
  private static volatile io.grpc.MethodDescriptor<DomainTreeWithSsid,
      ApDomainStatisticResponse> getRetrieveAPDomainTimeStatisticsMethod;

  /**
   * The request type DomainTreeWithSsid and the response type ApDomainStatisticResponse listed
   * here must match what the builder below passes to setRequestMarshaller and
   * setResponseMarshaller.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveAPDomainTimeStatistics",
      requestType = DomainTreeWithSsid.class,
      responseType = ApDomainStatisticResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DomainTreeWithSsid,
      ApDomainStatisticResponse> getRetrieveAPDomainTimeStatisticsMethod() {
    // As in the other getters, the local variable shadows the static field of the same name, which
    // is why the field is always written through the StatisticsGrpc qualifier.
    io.grpc.MethodDescriptor<DomainTreeWithSsid, ApDomainStatisticResponse> getRetrieveAPDomainTimeStatisticsMethod;
    if ((getRetrieveAPDomainTimeStatisticsMethod = StatisticsGrpc.getRetrieveAPDomainTimeStatisticsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveAPDomainTimeStatisticsMethod = StatisticsGrpc.getRetrieveAPDomainTimeStatisticsMethod) == null) {
          // The full name becomes "Statistics/RetrieveAPDomainTimeStatistics". A server binding
          // registered under any other spelling would not receive these calls.
          StatisticsGrpc.getRetrieveAPDomainTimeStatisticsMethod = getRetrieveAPDomainTimeStatisticsMethod =
              io.grpc.MethodDescriptor.<DomainTreeWithSsid, ApDomainStatisticResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveAPDomainTimeStatistics"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DomainTreeWithSsid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ApDomainStatisticResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveAPDomainTimeStatistics"))
              .build();
        }
      }
    }
    return getRetrieveAPDomainTimeStatisticsMethod;
  }

  /**
   * This caches the RetrieveApTimeStatistics descriptor, which maps DomainTimeSsid to
   * ApStatisticsResponse. Its name differs from the APDomain method only in case and wording, so
   * take care when editing either one.
   */
  private static volatile io.grpc.MethodDescriptor<DomainTimeSsid,
      ApStatisticsResponse> getRetrieveApTimeStatisticsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveApTimeStatistics",
      requestType = DomainTimeSsid.class,
      responseType = ApStatisticsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DomainTimeSsid,
      ApStatisticsResponse> getRetrieveApTimeStatisticsMethod() {
    // This is the same lazy, double-checked initialization, guarded by the class monitor.
    io.grpc.MethodDescriptor<DomainTimeSsid, ApStatisticsResponse> getRetrieveApTimeStatisticsMethod;
    if ((getRetrieveApTimeStatisticsMethod = StatisticsGrpc.getRetrieveApTimeStatisticsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveApTimeStatisticsMethod = StatisticsGrpc.getRetrieveApTimeStatisticsMethod) == null) {
          // The full name becomes "Statistics/RetrieveApTimeStatistics". The marshallers are built
          // from DomainTimeSsid and ApStatisticsResponse default instances, so payloads of any
          // other type would fail to parse.
          StatisticsGrpc.getRetrieveApTimeStatisticsMethod = getRetrieveApTimeStatisticsMethod =
              io.grpc.MethodDescriptor.<DomainTimeSsid, ApStatisticsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveApTimeStatistics"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DomainTimeSsid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ApStatisticsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveApTimeStatistics"))
              .build();
        }
      }
    }
    return getRetrieveApTimeStatisticsMethod;
  }

  /**
   * This caches the RetrieveGuestStatistics descriptor, whose request is the Ssid message and
   * whose reply is GuestStatisticResponse.
   */
  private static volatile io.grpc.MethodDescriptor<Ssid,
      GuestStatisticResponse> getRetrieveGuestStatisticsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveGuestStatistics",
      requestType = Ssid.class,
      responseType = GuestStatisticResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Ssid,
      GuestStatisticResponse> getRetrieveGuestStatisticsMethod() {
    // The build runs at most once for this field, even under concurrent first calls.
    io.grpc.MethodDescriptor<Ssid, GuestStatisticResponse> getRetrieveGuestStatisticsMethod;
    if ((getRetrieveGuestStatisticsMethod = StatisticsGrpc.getRetrieveGuestStatisticsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveGuestStatisticsMethod = StatisticsGrpc.getRetrieveGuestStatisticsMethod) == null) {
          // The full name becomes "Statistics/RetrieveGuestStatistics". Sampling to local tracing
          // is enabled here as it is for every method in this class.
          StatisticsGrpc.getRetrieveGuestStatisticsMethod = getRetrieveGuestStatisticsMethod =
              io.grpc.MethodDescriptor.<Ssid, GuestStatisticResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveGuestStatistics"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Ssid.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  GuestStatisticResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveGuestStatistics"))
              .build();
        }
      }
    }
    return getRetrieveGuestStatisticsMethod;
  }

  /**
   * This caches the RetrieveRadiusSSIDGroupStatistics descriptor, which maps DomainTime to
   * SsidStatisticResponse. Its id constant drops the inner underscore and is spelled
   * RADIUS_SSIDGROUP.
   */
  private static volatile io.grpc.MethodDescriptor<DomainTime,
      SsidStatisticResponse> getRetrieveRadiusSSIDGroupStatisticsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveRadiusSSIDGroupStatistics",
      requestType = DomainTime.class,
      responseType = SsidStatisticResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DomainTime,
      SsidStatisticResponse> getRetrieveRadiusSSIDGroupStatisticsMethod() {
    // This has the same lock-free read after the first successful build.
    io.grpc.MethodDescriptor<DomainTime, SsidStatisticResponse> getRetrieveRadiusSSIDGroupStatisticsMethod;
    if ((getRetrieveRadiusSSIDGroupStatisticsMethod = StatisticsGrpc.getRetrieveRadiusSSIDGroupStatisticsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveRadiusSSIDGroupStatisticsMethod = StatisticsGrpc.getRetrieveRadiusSSIDGroupStatisticsMethod) == null) {
          // The full name becomes "Statistics/RetrieveRadiusSSIDGroupStatistics", with the
          // mixed-case segment kept exactly as written.
          StatisticsGrpc.getRetrieveRadiusSSIDGroupStatisticsMethod = getRetrieveRadiusSSIDGroupStatisticsMethod =
              io.grpc.MethodDescriptor.<DomainTime, SsidStatisticResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveRadiusSSIDGroupStatistics"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DomainTime.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SsidStatisticResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveRadiusSSIDGroupStatistics"))
              .build();
        }
      }
    }
    return getRetrieveRadiusSSIDGroupStatisticsMethod;
  }

  /**
   * This caches the RetrieveRadiusUserAccountsTimeStatistics descriptor, the plural "Accounts"
   * form. It takes UserDomainTimePage and returns AccountStatisticsResponse, unlike the singular
   * method further down.
   */
  private static volatile io.grpc.MethodDescriptor<UserDomainTimePage,
      AccountStatisticsResponse> getRetrieveRadiusUserAccountsTimeStatisticsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveRadiusUserAccountsTimeStatistics",
      requestType = UserDomainTimePage.class,
      responseType = AccountStatisticsResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<UserDomainTimePage,
      AccountStatisticsResponse> getRetrieveRadiusUserAccountsTimeStatisticsMethod() {
    // This is the same double-checked initialization under the class monitor.
    io.grpc.MethodDescriptor<UserDomainTimePage, AccountStatisticsResponse> getRetrieveRadiusUserAccountsTimeStatisticsMethod;
    if ((getRetrieveRadiusUserAccountsTimeStatisticsMethod = StatisticsGrpc.getRetrieveRadiusUserAccountsTimeStatisticsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveRadiusUserAccountsTimeStatisticsMethod = StatisticsGrpc.getRetrieveRadiusUserAccountsTimeStatisticsMethod) == null) {
          // The full name becomes "Statistics/RetrieveRadiusUserAccountsTimeStatistics". Confusing
          // it with the singular name would silently bind the wrong message types.
          StatisticsGrpc.getRetrieveRadiusUserAccountsTimeStatisticsMethod = getRetrieveRadiusUserAccountsTimeStatisticsMethod =
              io.grpc.MethodDescriptor.<UserDomainTimePage, AccountStatisticsResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveRadiusUserAccountsTimeStatistics"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UserDomainTimePage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AccountStatisticsResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveRadiusUserAccountsTimeStatistics"))
              .build();
        }
      }
    }
    return getRetrieveRadiusUserAccountsTimeStatisticsMethod;
  }

  /**
   * This caches the RetrieveTodayUsersCount descriptor. It shares both message types, SsidDomain
   * and BigIntegerResponse, with RetrieveTodayTraffic, so only the method name and the method id
   * tell the two apart.
   */
  private static volatile io.grpc.MethodDescriptor<SsidDomain,
      BigIntegerResponse> getRetrieveTodayUsersCountMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveTodayUsersCount",
      requestType = SsidDomain.class,
      responseType = BigIntegerResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SsidDomain,
      BigIntegerResponse> getRetrieveTodayUsersCountMethod() {
    // The lazy build follows the same pattern as every other getter here.
    io.grpc.MethodDescriptor<SsidDomain, BigIntegerResponse> getRetrieveTodayUsersCountMethod;
    if ((getRetrieveTodayUsersCountMethod = StatisticsGrpc.getRetrieveTodayUsersCountMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveTodayUsersCountMethod = StatisticsGrpc.getRetrieveTodayUsersCountMethod) == null) {
          // The full name becomes "Statistics/RetrieveTodayUsersCount". Because the types match
          // the traffic method, a wrong name here would still compile but would reach the other
          // handler.
          StatisticsGrpc.getRetrieveTodayUsersCountMethod = getRetrieveTodayUsersCountMethod =
              io.grpc.MethodDescriptor.<SsidDomain, BigIntegerResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveTodayUsersCount"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SsidDomain.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  BigIntegerResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveTodayUsersCount"))
              .build();
        }
      }
    }
    return getRetrieveTodayUsersCountMethod;
  }

  /**
   * This caches the RetrieveTodayTraffic descriptor. It has the same request and response types as
   * RetrieveTodayUsersCount but is a separate method with its own id, 9.
   */
  private static volatile io.grpc.MethodDescriptor<SsidDomain,
      BigIntegerResponse> getRetrieveTodayTrafficMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveTodayTraffic",
      requestType = SsidDomain.class,
      responseType = BigIntegerResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SsidDomain,
      BigIntegerResponse> getRetrieveTodayTrafficMethod() {
    // This is the same one-time initialization guarded by the shared class lock.
    io.grpc.MethodDescriptor<SsidDomain, BigIntegerResponse> getRetrieveTodayTrafficMethod;
    if ((getRetrieveTodayTrafficMethod = StatisticsGrpc.getRetrieveTodayTrafficMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveTodayTrafficMethod = StatisticsGrpc.getRetrieveTodayTrafficMethod) == null) {
          // The full name becomes "Statistics/RetrieveTodayTraffic". The marshallers are identical
          // to the users-count ones because both use SsidDomain and BigIntegerResponse.
          StatisticsGrpc.getRetrieveTodayTrafficMethod = getRetrieveTodayTrafficMethod =
              io.grpc.MethodDescriptor.<SsidDomain, BigIntegerResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveTodayTraffic"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SsidDomain.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  BigIntegerResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveTodayTraffic"))
              .build();
        }
      }
    }
    return getRetrieveTodayTrafficMethod;
  }

  /**
   * This caches the RetrieveRadiusUserAccountTimeStatistics descriptor, the singular "Account"
   * form. It takes UserDomain and returns AccountStatisticResponse, not the plural response type.
   */
  private static volatile io.grpc.MethodDescriptor<UserDomain,
      AccountStatisticResponse> getRetrieveRadiusUserAccountTimeStatisticsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveRadiusUserAccountTimeStatistics",
      requestType = UserDomain.class,
      responseType = AccountStatisticResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<UserDomain,
      AccountStatisticResponse> getRetrieveRadiusUserAccountTimeStatisticsMethod() {
    // The lazy initialization matches the other getters.
    io.grpc.MethodDescriptor<UserDomain, AccountStatisticResponse> getRetrieveRadiusUserAccountTimeStatisticsMethod;
    if ((getRetrieveRadiusUserAccountTimeStatisticsMethod = StatisticsGrpc.getRetrieveRadiusUserAccountTimeStatisticsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveRadiusUserAccountTimeStatisticsMethod = StatisticsGrpc.getRetrieveRadiusUserAccountTimeStatisticsMethod) == null) {
          // The full name becomes "Statistics/RetrieveRadiusUserAccountTimeStatistics". Only the
          // missing "s" separates it from the plural method's full name.
          StatisticsGrpc.getRetrieveRadiusUserAccountTimeStatisticsMethod = getRetrieveRadiusUserAccountTimeStatisticsMethod =
              io.grpc.MethodDescriptor.<UserDomain, AccountStatisticResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveRadiusUserAccountTimeStatistics"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UserDomain.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AccountStatisticResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveRadiusUserAccountTimeStatistics"))
              .build();
        }
      }
    }
    return getRetrieveRadiusUserAccountTimeStatisticsMethod;
  }

  /**
   * This caches the GetTopActiveUsers descriptor, which maps DomainWithCategory to
   * TopActiveUsersResponse.
   */
  private static volatile io.grpc.MethodDescriptor<DomainWithCategory,
      TopActiveUsersResponse> getGetTopActiveUsersMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTopActiveUsers",
      requestType = DomainWithCategory.class,
      responseType = TopActiveUsersResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DomainWithCategory,
      TopActiveUsersResponse> getGetTopActiveUsersMethod() {
    // This is the same double-checked pattern on the class monitor.
    io.grpc.MethodDescriptor<DomainWithCategory, TopActiveUsersResponse> getGetTopActiveUsersMethod;
    if ((getGetTopActiveUsersMethod = StatisticsGrpc.getGetTopActiveUsersMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getGetTopActiveUsersMethod = StatisticsGrpc.getGetTopActiveUsersMethod) == null) {
          // The full name becomes "Statistics/GetTopActiveUsers".
          StatisticsGrpc.getGetTopActiveUsersMethod = getGetTopActiveUsersMethod =
              io.grpc.MethodDescriptor.<DomainWithCategory, TopActiveUsersResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetTopActiveUsers"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DomainWithCategory.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  TopActiveUsersResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("GetTopActiveUsers"))
              .build();
        }
      }
    }
    return getGetTopActiveUsersMethod;
  }

  /**
   * This caches the RetrieveUserSessions descriptor, with a UserSessionRequest in and a
   * UserSessionResponse out.
   */
  private static volatile io.grpc.MethodDescriptor<UserSessionRequest,
      UserSessionResponse> getRetrieveUserSessionsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveUserSessions",
      requestType = UserSessionRequest.class,
      responseType = UserSessionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<UserSessionRequest,
      UserSessionResponse> getRetrieveUserSessionsMethod() {
    // This has the same one-time build and lock-free later reads.
    io.grpc.MethodDescriptor<UserSessionRequest, UserSessionResponse> getRetrieveUserSessionsMethod;
    if ((getRetrieveUserSessionsMethod = StatisticsGrpc.getRetrieveUserSessionsMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveUserSessionsMethod = StatisticsGrpc.getRetrieveUserSessionsMethod) == null) {
          // The full name becomes "Statistics/RetrieveUserSessions".
          StatisticsGrpc.getRetrieveUserSessionsMethod = getRetrieveUserSessionsMethod =
              io.grpc.MethodDescriptor.<UserSessionRequest, UserSessionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveUserSessions"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UserSessionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  UserSessionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveUserSessions"))
              .build();
        }
      }
    }
    return getRetrieveUserSessionsMethod;
  }

  /**
   * This caches the RetrieveDomainSsidTypeStatistic descriptor, which maps
   * DomainSsidTypeStatRequest to DomainSsidTypeStatResponse.
   */
  private static volatile io.grpc.MethodDescriptor<DomainSsidTypeStatRequest,
      DomainSsidTypeStatResponse> getRetrieveDomainSsidTypeStatisticMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RetrieveDomainSsidTypeStatistic",
      requestType = DomainSsidTypeStatRequest.class,
      responseType = DomainSsidTypeStatResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<DomainSsidTypeStatRequest,
      DomainSsidTypeStatResponse> getRetrieveDomainSsidTypeStatisticMethod() {
    // The lazy initialization is identical to the other getters.
    io.grpc.MethodDescriptor<DomainSsidTypeStatRequest, DomainSsidTypeStatResponse> getRetrieveDomainSsidTypeStatisticMethod;
    if ((getRetrieveDomainSsidTypeStatisticMethod = StatisticsGrpc.getRetrieveDomainSsidTypeStatisticMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getRetrieveDomainSsidTypeStatisticMethod = StatisticsGrpc.getRetrieveDomainSsidTypeStatisticMethod) == null) {
          // The full name becomes "Statistics/RetrieveDomainSsidTypeStatistic".
          StatisticsGrpc.getRetrieveDomainSsidTypeStatisticMethod = getRetrieveDomainSsidTypeStatisticMethod =
              io.grpc.MethodDescriptor.<DomainSsidTypeStatRequest, DomainSsidTypeStatResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RetrieveDomainSsidTypeStatistic"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DomainSsidTypeStatRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  DomainSsidTypeStatResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("RetrieveDomainSsidTypeStatistic"))
              .build();
        }
      }
    }
    return getRetrieveDomainSsidTypeStatisticMethod;
  }

  /**
   * This caches the GetVersion descriptor. The request is the well-known com.google.protobuf.Empty
   * message, so callers pass an Empty instance rather than a type declared for this service.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      VersionResponse> getGetVersionMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetVersion",
      requestType = com.google.protobuf.Empty.class,
      responseType = VersionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      VersionResponse> getGetVersionMethod() {
    // This follows the same double-checked initialization as the other fourteen getters.
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, VersionResponse> getGetVersionMethod;
    if ((getGetVersionMethod = StatisticsGrpc.getGetVersionMethod) == null) {
      synchronized (StatisticsGrpc.class) {
        if ((getGetVersionMethod = StatisticsGrpc.getGetVersionMethod) == null) {
          // The full name becomes "Statistics/GetVersion". The request marshaller parses into
          // Empty, so it accepts only that message's wire form.
          StatisticsGrpc.getGetVersionMethod = getGetVersionMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, VersionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetVersion"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  VersionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new StatisticsMethodDescriptorSupplier("GetVersion"))
              .build();
        }
      }
    }
    return getGetVersionMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static StatisticsStub newStub(io.grpc.Channel channel) {
    // An anonymous factory is needed because the stub constructor is private; AbstractStub calls
    // back through it to create the instance.
    io.grpc.stub.AbstractStub.StubFactory<StatisticsStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<StatisticsStub>() {
        @java.lang.Override
        public StatisticsStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new StatisticsStub(channel, callOptions);
        }
      };
    // This overload of AbstractStub.newStub starts the stub with default call options. Deadlines
    // or other options come later through the stub's with-methods, each returning a new stub.
    return StatisticsStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static StatisticsBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // This factory exists for the same reason as in newStub: StatisticsBlockingStub exposes no
    // public constructor.
    io.grpc.stub.AbstractStub.StubFactory<StatisticsBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<StatisticsBlockingStub>() {
        @java.lang.Override
        public StatisticsBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new StatisticsBlockingStub(channel, callOptions);
        }
      };
    // The blocking stub starts with default call options, so calls have no deadline unless one is
    // added with withDeadline or withDeadlineAfter.
    return StatisticsBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static StatisticsFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Here the factory produces future stubs through the private StatisticsFutureStub constructor.
    io.grpc.stub.AbstractStub.StubFactory<StatisticsFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<StatisticsFutureStub>() {
        @java.lang.Override
        public StatisticsFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new StatisticsFutureStub(channel, callOptions);
        }
      };
    // The future stub also starts with default options. The channel is shared, not owned: shutting
    // it down is left to whoever created it.
    return StatisticsFutureStub.newStub(factory, channel);
  }

  /**
   * Extend this class to serve the Statistics service and override the methods to implement. Any
   * method left as inherited answers the client with an UNIMPLEMENTED status rather than throwing
   * on the server.
   */
  public static abstract class StatisticsImplBase implements io.grpc.BindableService {

    /**
     * An override must finish the call through responseObserver, for a unary call one onNext
     * followed by onCompleted, or a single onError. Otherwise the client waits until its deadline.
     */
    public void getRadiusCountValue(ApDomainTimeActionValue request,
        io.grpc.stub.StreamObserver<DoubleResponse> responseObserver) {
      // The default reply fetches the descriptor so the UNIMPLEMENTED error names the full method,
      // here "Statistics/GetRadiusCountValue".
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetRadiusCountValueMethod(), responseObserver);
    }

    public void getRadiusKeyValueDiagram(ApDomainTimeActionDiagram request,
        io.grpc.stub.StreamObserver<GraphResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetRadiusKeyValueDiagramMethod(), responseObserver);
    }

    public void retrieveTimeStatistic(FunctionParam request,
        io.grpc.stub.StreamObserver<StatisticResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveTimeStatisticMethod(), responseObserver);
    }

    public void retrieveAPDomainTimeStatistics(DomainTreeWithSsid request,
        io.grpc.stub.StreamObserver<ApDomainStatisticResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveAPDomainTimeStatisticsMethod(), responseObserver);
    }

    public void retrieveApTimeStatistics(DomainTimeSsid request,
        io.grpc.stub.StreamObserver<ApStatisticsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveApTimeStatisticsMethod(), responseObserver);
    }

    public void retrieveGuestStatistics(Ssid request,
        io.grpc.stub.StreamObserver<GuestStatisticResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveGuestStatisticsMethod(), responseObserver);
    }

    public void retrieveRadiusSSIDGroupStatistics(DomainTime request,
        io.grpc.stub.StreamObserver<SsidStatisticResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveRadiusSSIDGroupStatisticsMethod(), responseObserver);
    }

    public void retrieveRadiusUserAccountsTimeStatistics(UserDomainTimePage request,
        io.grpc.stub.StreamObserver<AccountStatisticsResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveRadiusUserAccountsTimeStatisticsMethod(), responseObserver);
    }

    /**
     * RetrieveTodayUsersCount and RetrieveTodayTraffic have identical signatures. Overriding the
     * wrong one compiles cleanly but serves the other RPC.
     */
    public void retrieveTodayUsersCount(SsidDomain request,
        io.grpc.stub.StreamObserver<BigIntegerResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveTodayUsersCountMethod(), responseObserver);
    }

    public void retrieveTodayTraffic(SsidDomain request,
        io.grpc.stub.StreamObserver<BigIntegerResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveTodayTrafficMethod(), responseObserver);
    }

    public void retrieveRadiusUserAccountTimeStatistics(UserDomain request,
        io.grpc.stub.StreamObserver<AccountStatisticResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveRadiusUserAccountTimeStatisticsMethod(), responseObserver);
    }

    public void getTopActiveUsers(DomainWithCategory request,
        io.grpc.stub.StreamObserver<TopActiveUsersResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetTopActiveUsersMethod(), responseObserver);
    }

    public void retrieveUserSessions(UserSessionRequest request,
        io.grpc.stub.StreamObserver<UserSessionResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveUserSessionsMethod(), responseObserver);
    }

    public void retrieveDomainSsidTypeStatistic(DomainSsidTypeStatRequest request,
        io.grpc.stub.StreamObserver<DomainSsidTypeStatResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRetrieveDomainSsidTypeStatisticMethod(), responseObserver);
    }

    /**
     * The request is always an Empty message; an override needs only the observer to send a
     * VersionResponse.
     */
    public void getVersion(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<VersionResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetVersionMethod(), responseObserver);
    }

    /**
     * The method is final so the wiring cannot be changed by subclasses. The builder is seeded
     * with getServiceDescriptor(), and build() checks the added methods against it, so a new RPC
     * must be added both there and here.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Each addMethod pairs a descriptor with a MethodHandlers carrying this implementation and a
      // fixed id. For example, the entry with METHODID_RETRIEVE_TODAY_TRAFFIC, which is 9, makes
      // invoke call retrieveTodayTraffic for "Statistics/RetrieveTodayTraffic".
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetRadiusCountValueMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ApDomainTimeActionValue,
                DoubleResponse>(
                  this, METHODID_GET_RADIUS_COUNT_VALUE)))
          .addMethod(
            getGetRadiusKeyValueDiagramMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                ApDomainTimeActionDiagram,
                GraphResponse>(
                  this, METHODID_GET_RADIUS_KEY_VALUE_DIAGRAM)))
          .addMethod(
            getRetrieveTimeStatisticMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                FunctionParam,
                StatisticResponse>(
                  this, METHODID_RETRIEVE_TIME_STATISTIC)))
          .addMethod(
            getRetrieveAPDomainTimeStatisticsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DomainTreeWithSsid,
                ApDomainStatisticResponse>(
                  this, METHODID_RETRIEVE_APDOMAIN_TIME_STATISTICS)))
          .addMethod(
            getRetrieveApTimeStatisticsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DomainTimeSsid,
                ApStatisticsResponse>(
                  this, METHODID_RETRIEVE_AP_TIME_STATISTICS)))
          .addMethod(
            getRetrieveGuestStatisticsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Ssid,
                GuestStatisticResponse>(
                  this, METHODID_RETRIEVE_GUEST_STATISTICS)))
          .addMethod(
            getRetrieveRadiusSSIDGroupStatisticsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DomainTime,
                SsidStatisticResponse>(
                  this, METHODID_RETRIEVE_RADIUS_SSIDGROUP_STATISTICS)))
          .addMethod(
            getRetrieveRadiusUserAccountsTimeStatisticsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                UserDomainTimePage,
                AccountStatisticsResponse>(
                  this, METHODID_RETRIEVE_RADIUS_USER_ACCOUNTS_TIME_STATISTICS)))
          .addMethod(
            getRetrieveTodayUsersCountMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                SsidDomain,
                BigIntegerResponse>(
                  this, METHODID_RETRIEVE_TODAY_USERS_COUNT)))
          .addMethod(
            getRetrieveTodayTrafficMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                SsidDomain,
                BigIntegerResponse>(
                  this, METHODID_RETRIEVE_TODAY_TRAFFIC)))
          .addMethod(
            getRetrieveRadiusUserAccountTimeStatisticsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                UserDomain,
                AccountStatisticResponse>(
                  this, METHODID_RETRIEVE_RADIUS_USER_ACCOUNT_TIME_STATISTICS)))
          .addMethod(
            getGetTopActiveUsersMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DomainWithCategory,
                TopActiveUsersResponse>(
                  this, METHODID_GET_TOP_ACTIVE_USERS)))
          .addMethod(
            getRetrieveUserSessionsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                UserSessionRequest,
                UserSessionResponse>(
                  this, METHODID_RETRIEVE_USER_SESSIONS)))
          .addMethod(
            getRetrieveDomainSsidTypeStatisticMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DomainSsidTypeStatRequest,
                DomainSsidTypeStatResponse>(
                  this, METHODID_RETRIEVE_DOMAIN_SSID_TYPE_STATISTIC)))
          .addMethod(
            getGetVersionMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                VersionResponse>(
                  this, METHODID_GET_VERSION)))
          .build();
    }
  }

  /**
   * The callback-style client does not block: each method starts the call and returns, and the
   * result arrives later on the supplied StreamObserver.
   */
  public static final class StatisticsStub extends io.grpc.stub.AbstractAsyncStub<StatisticsStub> {
    /**
     * The constructor is private, so instances come only from newStub or from build when options
     * change.
     */
    private StatisticsStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build from its with-methods, such as withDeadlineAfter, to create a copy
     * carrying new call options. The current stub stays unchanged.
     */
    @java.lang.Override
    protected StatisticsStub build(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new StatisticsStub(channel, callOptions);
    }

    /**
     * The response arrives through onNext and then onCompleted, or as a single onError carrying
     * the status on failure. These callbacks run on the channel's executor, not on the calling
     * thread.
     */
    public void getRadiusCountValue(ApDomainTimeActionValue request,
        io.grpc.stub.StreamObserver<DoubleResponse> responseObserver) {
      // Every invocation opens a fresh ClientCall on the channel with this stub's current options,
      // so one stub can run many calls at once.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetRadiusCountValueMethod(), getCallOptions()), request, responseObserver);
    }

    public void getRadiusKeyValueDiagram(ApDomainTimeActionDiagram request,
        io.grpc.stub.StreamObserver<GraphResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetRadiusKeyValueDiagramMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveTimeStatistic(FunctionParam request,
        io.grpc.stub.StreamObserver<StatisticResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveTimeStatisticMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveAPDomainTimeStatistics(DomainTreeWithSsid request,
        io.grpc.stub.StreamObserver<ApDomainStatisticResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveAPDomainTimeStatisticsMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveApTimeStatistics(DomainTimeSsid request,
        io.grpc.stub.StreamObserver<ApStatisticsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveApTimeStatisticsMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveGuestStatistics(Ssid request,
        io.grpc.stub.StreamObserver<GuestStatisticResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveGuestStatisticsMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveRadiusSSIDGroupStatistics(DomainTime request,
        io.grpc.stub.StreamObserver<SsidStatisticResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveRadiusSSIDGroupStatisticsMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveRadiusUserAccountsTimeStatistics(UserDomainTimePage request,
        io.grpc.stub.StreamObserver<AccountStatisticsResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveRadiusUserAccountsTimeStatisticsMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveTodayUsersCount(SsidDomain request,
        io.grpc.stub.StreamObserver<BigIntegerResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveTodayUsersCountMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * RetrieveTodayTraffic and RetrieveTodayUsersCount send the same SsidDomain type; only the
     * descriptor picked here decides which server method runs.
     */
    public void retrieveTodayTraffic(SsidDomain request,
        io.grpc.stub.StreamObserver<BigIntegerResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveTodayTrafficMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveRadiusUserAccountTimeStatistics(UserDomain request,
        io.grpc.stub.StreamObserver<AccountStatisticResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveRadiusUserAccountTimeStatisticsMethod(), getCallOptions()), request, responseObserver);
    }

    public void getTopActiveUsers(DomainWithCategory request,
        io.grpc.stub.StreamObserver<TopActiveUsersResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetTopActiveUsersMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveUserSessions(UserSessionRequest request,
        io.grpc.stub.StreamObserver<UserSessionResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveUserSessionsMethod(), getCallOptions()), request, responseObserver);
    }

    public void retrieveDomainSsidTypeStatistic(DomainSsidTypeStatRequest request,
        io.grpc.stub.StreamObserver<DomainSsidTypeStatResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRetrieveDomainSsidTypeStatisticMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * GetVersion is sent as an ordinary unary call, and the response observer receives one
     * VersionResponse.
     */
    public void getVersion(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<VersionResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetVersionMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * In this client each method blocks the calling thread until the server replies. A non-OK status
   * is thrown as a StatusRuntimeException instead of being returned.
   */
  public static final class StatisticsBlockingStub extends io.grpc.stub.AbstractBlockingStub<StatisticsBlockingStub> {
    private StatisticsBlockingStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Each blocking-stub copy made by the with-methods keeps the same channel with the new
     * options.
     */
    @java.lang.Override
    protected StatisticsBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new StatisticsBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall creates the call, sends the single request, and waits for exactly one
     * response. With no deadline set, it can wait indefinitely.
     */
    public DoubleResponse getRadiusCountValue(ApDomainTimeActionValue request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetRadiusCountValueMethod(), getCallOptions(), request);
    }

    public GraphResponse getRadiusKeyValueDiagram(ApDomainTimeActionDiagram request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetRadiusKeyValueDiagramMethod(), getCallOptions(), request);
    }

    public StatisticResponse retrieveTimeStatistic(FunctionParam request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveTimeStatisticMethod(), getCallOptions(), request);
    }

    public ApDomainStatisticResponse retrieveAPDomainTimeStatistics(DomainTreeWithSsid request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveAPDomainTimeStatisticsMethod(), getCallOptions(), request);
    }

    public ApStatisticsResponse retrieveApTimeStatistics(DomainTimeSsid request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveApTimeStatisticsMethod(), getCallOptions(), request);
    }

    public GuestStatisticResponse retrieveGuestStatistics(Ssid request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveGuestStatisticsMethod(), getCallOptions(), request);
    }

    public SsidStatisticResponse retrieveRadiusSSIDGroupStatistics(DomainTime request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveRadiusSSIDGroupStatisticsMethod(), getCallOptions(), request);
    }

    public AccountStatisticsResponse retrieveRadiusUserAccountsTimeStatistics(UserDomainTimePage request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveRadiusUserAccountsTimeStatisticsMethod(), getCallOptions(), request);
    }

    /**
     * The return type is BigIntegerResponse, the same type RetrieveTodayTraffic returns, so
     * results from the two calls can be mistaken for each other if mixed up.
     */
    public BigIntegerResponse retrieveTodayUsersCount(SsidDomain request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveTodayUsersCountMethod(), getCallOptions(), request);
    }

    public BigIntegerResponse retrieveTodayTraffic(SsidDomain request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveTodayTrafficMethod(), getCallOptions(), request);
    }

    public AccountStatisticResponse retrieveRadiusUserAccountTimeStatistics(UserDomain request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveRadiusUserAccountTimeStatisticsMethod(), getCallOptions(), request);
    }

    public TopActiveUsersResponse getTopActiveUsers(DomainWithCategory request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetTopActiveUsersMethod(), getCallOptions(), request);
    }

    public UserSessionResponse retrieveUserSessions(UserSessionRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveUserSessionsMethod(), getCallOptions(), request);
    }

    public DomainSsidTypeStatResponse retrieveDomainSsidTypeStatistic(DomainSsidTypeStatRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRetrieveDomainSsidTypeStatisticMethod(), getCallOptions(), request);
    }

    /**
     * Callers pass an Empty message, such as Empty.getDefaultInstance(), and receive the server's
     * VersionResponse or a thrown status exception.
     */
    public VersionResponse getVersion(com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetVersionMethod(), getCallOptions(), request);
    }
  }

  /**
   * This client returns Guava ListenableFutures. Each call starts immediately, and the future
   * completes with the response or fails with the call's status.
   */
  public static final class StatisticsFutureStub extends io.grpc.stub.AbstractFutureStub<StatisticsFutureStub> {
    private StatisticsFutureStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * As with the other stubs, build lets option-changing methods return a new future stub over
     * the same channel.
     */
    @java.lang.Override
    protected StatisticsFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new StatisticsFutureStub(channel, callOptions);
    }

    /**
     * The future resolves with the single DoubleResponse. Cancelling the future cancels the
     * underlying call.
     */
    public com.google.common.util.concurrent.ListenableFuture<DoubleResponse> getRadiusCountValue(
        ApDomainTimeActionValue request) {
      // futureUnaryCall sends the request at once rather than when the future is read. Callers
      // attach listeners or call get to retrieve the result.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetRadiusCountValueMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GraphResponse> getRadiusKeyValueDiagram(
        ApDomainTimeActionDiagram request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetRadiusKeyValueDiagramMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<StatisticResponse> retrieveTimeStatistic(
        FunctionParam request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveTimeStatisticMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ApDomainStatisticResponse> retrieveAPDomainTimeStatistics(
        DomainTreeWithSsid request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveAPDomainTimeStatisticsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ApStatisticsResponse> retrieveApTimeStatistics(
        DomainTimeSsid request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveApTimeStatisticsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<GuestStatisticResponse> retrieveGuestStatistics(
        Ssid request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveGuestStatisticsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<SsidStatisticResponse> retrieveRadiusSSIDGroupStatistics(
        DomainTime request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveRadiusSSIDGroupStatisticsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<AccountStatisticsResponse> retrieveRadiusUserAccountsTimeStatistics(
        UserDomainTimePage request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveRadiusUserAccountsTimeStatisticsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<BigIntegerResponse> retrieveTodayUsersCount(
        SsidDomain request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveTodayUsersCountMethod(), getCallOptions()), request);
    }

    /**
     * This future carries a BigIntegerResponse for the traffic method. Its type matches the
     * users-count future, so only the method name distinguishes them.
     */
    public com.google.common.util.concurrent.ListenableFuture<BigIntegerResponse> retrieveTodayTraffic(
        SsidDomain request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveTodayTrafficMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<AccountStatisticResponse> retrieveRadiusUserAccountTimeStatistics(
        UserDomain request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveRadiusUserAccountTimeStatisticsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<TopActiveUsersResponse> getTopActiveUsers(
        DomainWithCategory request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetTopActiveUsersMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<UserSessionResponse> retrieveUserSessions(
        UserSessionRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveUserSessionsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<DomainSsidTypeStatResponse> retrieveDomainSsidTypeStatistic(
        DomainSsidTypeStatRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRetrieveDomainSsidTypeStatisticMethod(), getCallOptions()), request);
    }

    /**
     * The GetVersion future completes with the VersionResponse, or fails with the status
     * exception.
     */
    public com.google.common.util.concurrent.ListenableFuture<VersionResponse> getVersion(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetVersionMethod(), getCallOptions()), request);
    }
  }

  /**
   * The ids are dense integers from 0 to 14 in the order of the service's methods. bindService
   * gives each MethodHandlers one id, and invoke switches on it, so every id must be unique and
   * must appear in both places.
   */
  private static final int METHODID_GET_RADIUS_COUNT_VALUE = 0;
  private static final int METHODID_GET_RADIUS_KEY_VALUE_DIAGRAM = 1;
  private static final int METHODID_RETRIEVE_TIME_STATISTIC = 2;
  private static final int METHODID_RETRIEVE_APDOMAIN_TIME_STATISTICS = 3;
  private static final int METHODID_RETRIEVE_AP_TIME_STATISTICS = 4;
  private static final int METHODID_RETRIEVE_GUEST_STATISTICS = 5;
  private static final int METHODID_RETRIEVE_RADIUS_SSIDGROUP_STATISTICS = 6;
  private static final int METHODID_RETRIEVE_RADIUS_USER_ACCOUNTS_TIME_STATISTICS = 7;
  private static final int METHODID_RETRIEVE_TODAY_USERS_COUNT = 8;
  /**
   * The traffic method's id is 9. Swapping it with the value 8 of the users-count id would still
   * pass the casts in invoke, because both share types, but each call would reach the other
   * method.
   */
  private static final int METHODID_RETRIEVE_TODAY_TRAFFIC = 9;
  private static final int METHODID_RETRIEVE_RADIUS_USER_ACCOUNT_TIME_STATISTICS = 10;
  private static final int METHODID_GET_TOP_ACTIVE_USERS = 11;
  private static final int METHODID_RETRIEVE_USER_SESSIONS = 12;
  private static final int METHODID_RETRIEVE_DOMAIN_SSID_TYPE_STATISTIC = 13;
  /**
   * The last id, 14, belongs to GetVersion. A new method would take 15 and need a matching switch
   * case and bindService entry.
   */
  private static final int METHODID_GET_VERSION = 14;

  /**
   * One class implements all four server call shapes so that a single handler type can serve any
   * method kind. Here only the unary invoke does work, since every method in this service is
   * unary.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * This is the implementation that every handler forwards to. bindService passes the same
     * instance to all fifteen handlers, so they share its state.
     */
    private final StatisticsImplBase serviceImpl;
    /**
     * The id selects the target method in invoke. It is fixed at construction and is always one of
     * the METHODID constants when created by bindService.
     */
    private final int methodId;

    /**
     * Handlers are created only inside bindService, with one per method, each paired with the
     * descriptor whose types match its id.
     */
    MethodHandlers(StatisticsImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * asyncUnaryCall calls this for each incoming request once it has parsed the message. The
     * unchecked casts hold because each id is bound only with the descriptor of the matching
     * request and response types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Dispatch is by integer rather than by method name, so routing costs one switch. The cast
      // in each case relies on the id-descriptor pairing in bindService.
      switch (methodId) {
        case METHODID_GET_RADIUS_COUNT_VALUE:
          serviceImpl.getRadiusCountValue((ApDomainTimeActionValue) request,
              (io.grpc.stub.StreamObserver<DoubleResponse>) responseObserver);
          break;
        case METHODID_GET_RADIUS_KEY_VALUE_DIAGRAM:
          serviceImpl.getRadiusKeyValueDiagram((ApDomainTimeActionDiagram) request,
              (io.grpc.stub.StreamObserver<GraphResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_TIME_STATISTIC:
          serviceImpl.retrieveTimeStatistic((FunctionParam) request,
              (io.grpc.stub.StreamObserver<StatisticResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_APDOMAIN_TIME_STATISTICS:
          serviceImpl.retrieveAPDomainTimeStatistics((DomainTreeWithSsid) request,
              (io.grpc.stub.StreamObserver<ApDomainStatisticResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_AP_TIME_STATISTICS:
          serviceImpl.retrieveApTimeStatistics((DomainTimeSsid) request,
              (io.grpc.stub.StreamObserver<ApStatisticsResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_GUEST_STATISTICS:
          serviceImpl.retrieveGuestStatistics((Ssid) request,
              (io.grpc.stub.StreamObserver<GuestStatisticResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_RADIUS_SSIDGROUP_STATISTICS:
          serviceImpl.retrieveRadiusSSIDGroupStatistics((DomainTime) request,
              (io.grpc.stub.StreamObserver<SsidStatisticResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_RADIUS_USER_ACCOUNTS_TIME_STATISTICS:
          serviceImpl.retrieveRadiusUserAccountsTimeStatistics((UserDomainTimePage) request,
              (io.grpc.stub.StreamObserver<AccountStatisticsResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_TODAY_USERS_COUNT:
          serviceImpl.retrieveTodayUsersCount((SsidDomain) request,
              (io.grpc.stub.StreamObserver<BigIntegerResponse>) responseObserver);
          break;
        // For example, a handler built with id 9 lands here and forwards the SsidDomain request to
        // retrieveTodayTraffic.
        case METHODID_RETRIEVE_TODAY_TRAFFIC:
          serviceImpl.retrieveTodayTraffic((SsidDomain) request,
              (io.grpc.stub.StreamObserver<BigIntegerResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_RADIUS_USER_ACCOUNT_TIME_STATISTICS:
          serviceImpl.retrieveRadiusUserAccountTimeStatistics((UserDomain) request,
              (io.grpc.stub.StreamObserver<AccountStatisticResponse>) responseObserver);
          break;
        case METHODID_GET_TOP_ACTIVE_USERS:
          serviceImpl.getTopActiveUsers((DomainWithCategory) request,
              (io.grpc.stub.StreamObserver<TopActiveUsersResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_USER_SESSIONS:
          serviceImpl.retrieveUserSessions((UserSessionRequest) request,
              (io.grpc.stub.StreamObserver<UserSessionResponse>) responseObserver);
          break;
        case METHODID_RETRIEVE_DOMAIN_SSID_TYPE_STATISTIC:
          serviceImpl.retrieveDomainSsidTypeStatistic((DomainSsidTypeStatRequest) request,
              (io.grpc.stub.StreamObserver<DomainSsidTypeStatResponse>) responseObserver);
          break;
        case METHODID_GET_VERSION:
          serviceImpl.getVersion((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<VersionResponse>) responseObserver);
          break;
        // This is reached only by an id with no case. bindService never passes one, so an
        // AssertionError here means a constant was added without a case.
        default:
          throw new AssertionError();
      }
    }

    /**
     * This overload serves client-streaming and bidirectional methods. The service declares none,
     * so every id falls to the default and throws, and the unary wrapper never calls it.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * This base class supplies the protobuf file and service descriptors that reflection-based tools
   * read from the schema descriptor set on each gRPC descriptor.
   */
  private static abstract class StatisticsBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    StatisticsBaseDescriptorSupplier() {}

    /**
     * The file descriptor comes from the Stats class, which holds the compiled schema of the
     * .proto file that declares this service.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Stats.getDescriptor();
    }

    /**
     * The service is looked up by the literal "Statistics", which must equal SERVICE_NAME. If it
     * differs, findServiceByName returns null and method lookups fail.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("Statistics");
    }
  }

  /**
   * The subclass adds nothing to the base. It is the schema descriptor for the service as a whole,
   * while method-level lookups use StatisticsMethodDescriptorSupplier.
   */
  private static final class StatisticsFileDescriptorSupplier
      extends StatisticsBaseDescriptorSupplier {
    StatisticsFileDescriptorSupplier() {}
  }

  /**
   * Each method descriptor gets its own instance holding that method's name, so tools can go from
   * a gRPC descriptor to its protobuf MethodDescriptor.
   */
  private static final class StatisticsMethodDescriptorSupplier
      extends StatisticsBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * This is the bare method name without the service prefix, for example "GetVersion". It is
     * matched against the names inside the protobuf service.
     */
    private final String methodName;

    StatisticsMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * The lookup runs on every call rather than being cached, and it goes through the file and
     * then the service by name.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // findMethodByName returns null when no method has this name, so the strings passed to the
      // constructor must mirror the proto exactly, including case.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * This caches the service-wide descriptor and, like the method descriptors, is null until first
   * use and then never replaced.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Both bindService and reflection callers use this descriptor. Building it pulls in every method
   * getter, so the first call also initializes all fifteen method descriptors.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // A single volatile read into a local serves both the check and the return on the fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // This takes the same class monitor as the method getters. The reentrant lock lets the
      // nested getter calls below re-enter it from this thread without deadlocking.
      synchronized (StatisticsGrpc.class) {
        result = serviceDescriptor;
        // This re-check ensures that concurrent first callers build the descriptor only once.
        if (result == null) {
          // All fifteen method descriptors are registered under SERVICE_NAME. The builder checks
          // that each full name starts with "Statistics/" and that none repeats, so a mismatched
          // name fails here with an exception rather than at call time.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new StatisticsFileDescriptorSupplier())
              .addMethod(getGetRadiusCountValueMethod())
              .addMethod(getGetRadiusKeyValueDiagramMethod())
              .addMethod(getRetrieveTimeStatisticMethod())
              .addMethod(getRetrieveAPDomainTimeStatisticsMethod())
              .addMethod(getRetrieveApTimeStatisticsMethod())
              .addMethod(getRetrieveGuestStatisticsMethod())
              .addMethod(getRetrieveRadiusSSIDGroupStatisticsMethod())
              .addMethod(getRetrieveRadiusUserAccountsTimeStatisticsMethod())
              .addMethod(getRetrieveTodayUsersCountMethod())
              .addMethod(getRetrieveTodayTrafficMethod())
              .addMethod(getRetrieveRadiusUserAccountTimeStatisticsMethod())
              .addMethod(getGetTopActiveUsersMethod())
              .addMethod(getRetrieveUserSessionsMethod())
              .addMethod(getRetrieveDomainSsidTypeStatisticMethod())
              .addMethod(getGetVersionMethod())
              .build();
        }
      }
    }
    // Every caller receives the same instance, which is also the one bindService hands to
    // ServerServiceDefinition.builder.
    return result;
  }
}
