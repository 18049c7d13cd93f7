/*
 * Contract for a string key-value settings store: read a key with a fallback default, set a single
 * key, save a whole map of entries, or fetch a non-null value by key from the database.
 */
package org.cyberix.wifi.customer.proptem;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface PropItemModel {

    String get(@Nonnull final String key,
               @Nullable final String defaultVal);

    void save(@Nonnull final Map<String, String> map);

    void set(@Nonnull final String key,
             @Nonnull final String value);

    @Nonnull
    String getValueByKeyFromDB(@Nonnull final String key);
}
