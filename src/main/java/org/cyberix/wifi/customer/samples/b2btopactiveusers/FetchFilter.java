/*
 * Mutable request parameters for fetching top active users: a time window, an access-point domain,
 * paging by count and offset, a sort column and user categories. The copy constructor lets a
 * caller derive a variant without changing the original, but both filters share the categories
 * array. forExport maps the same fields onto export parameters.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;

/**
 * Фильтр запроса наиболее активных пользователей.
 * 
 */
class FetchFilter {

  @Nullable
  private Instant startTime;

  @Nullable
  private Instant endTime;

  @Nullable
  private String apDomain;

  @Nonnull
  private Integer count;

  @Nonnull
  private Integer offset;

  @Nonnull
  private OrderBy orderBy;

  @Nonnull
  private User.Category[] userCategories;

  /**
   * The time window and domain start as null, and the fetch service passes them on as null; only
   * the four required fields are set here.
   */
  FetchFilter(@Nonnull Integer count, @Nonnull Integer offset, @Nonnull OrderBy orderBy, @Nonnull User.Category[] userCategories) {
    this.count = count;
    this.offset = offset;
    this.orderBy = orderBy;
    this.userCategories = userCategories;
  }

  /**
   * Создать фильтр, как неглубокую копию другого фильтра
   * 
   * @param original Фильтр-оригинал
   */
  FetchFilter(@Nonnull FetchFilter original) {
    this.startTime = original.startTime;
    this.endTime = original.endTime;
    this.apDomain = original.apDomain;
    this.count = original.count;
    this.offset = original.offset;
    this.orderBy = original.orderBy;
    // Both filters share this array, so changing an element of one filter's categories changes
    // both; replacing the array through setUserCategories affects only one.
    this.userCategories = original.userCategories;
  }

  @Nullable
  public Instant getStartTime() {
    return startTime;
  }

  public void setStartTime(@Nullable Instant startTime) {
    this.startTime = startTime;
  }

  @Nullable
  public Instant getEndTime() {
    return endTime;
  }

  public void setEndTime(@Nullable Instant endTime) {
    this.endTime = endTime;
  }

  @Nullable
  public String getApDomain() {
    return apDomain;
  }

  public void setApDomain(@Nullable String apDomain) {
    this.apDomain = apDomain;
  }

  @Nonnull
  public Integer getCount() {
    return count;
  }

  public void setCount(@Nonnull Integer count) {
    this.count = count;
  }

  @Nonnull
  public Integer getOffset() {
    return offset;
  }

  /**
   * Offset is zero-based: the fetch service numbers each row as offset plus list index plus one,
   * so an offset of 20 makes the first row number 21.
   */
  public void setOffset(@Nonnull Integer offset) {
    this.offset = offset;
  }

  @Nonnull
  public OrderBy getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(@Nonnull OrderBy orderBy) {
    this.orderBy = orderBy;
  }

  @Nonnull
  public User.Category[] getUserCategories() {
    return userCategories;
  }

  public void setUserCategories(@Nonnull User.Category[] userCategories) {
    this.userCategories = userCategories;
  }

  @Override
  public String toString() {
    // The label B2BTopActiveUsersFilter differs from the class name; fetchUsers logs this string
    // at debug level.
    return "B2BTopActiveUsersFilter{" +
        "startTime=" + startTime +
        ", endTime=" + endTime +
        ", apDomain='" + apDomain + '\'' +
        ", count=" + count +
        ", offset=" + offset +
        ", orderBy=" + orderBy +
        ", userCategories=" + Arrays.toString(userCategories) +
        '}';
  }

  public B2BTopActiveUsersExportParams forExport() {
    B2BTopActiveUsersExportParams p = new B2BTopActiveUsersExportParams();
    try {
      // Category names are joined with single spaces, so two categories give their two names
      // separated by one space.
      p.setCategory(Arrays.stream(userCategories).map(User.Category::name).collect(Collectors.joining(" ")));
      p.setDomain(apDomain);
      // The sort column appears as its localized grid caption, not as its raw column name.
      p.setOrderBy(Msg.getMessage("b2bTopActiveUsers.item." + orderBy.getGridColumn()));
      if (startTime != null) {
        p.setStartTime(Date.from(startTime));
      }
      if (endTime != null) {
        p.setStopTime(Date.from(endTime));
      }
    } catch (Exception e) {
      // Any failure is only logged, and the object is still returned with whatever fields were set
      // before the failure.
      Log.L.error("Error during creating EXPORT params", e);
    }

    return p;
  }
}
