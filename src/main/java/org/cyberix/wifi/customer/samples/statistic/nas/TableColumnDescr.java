/*
 * Describes one table column: its id, header message key, value type, an optional Vaadin converter
 * and a getter that is invoked by reflection on a data object. The result is returned as is, or as
 * a string through the converter for a locale, or through String.valueOf when there is no
 * converter.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import com.vaadin.v7.data.util.converter.Converter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class TableColumnDescr<T>
{
	private String columnId;
	private String headerKey;
	private Class<T> type;
	private Converter<String, T> converter;
	private Method dataMethod;
	
	public TableColumnDescr(String columnId, String headerKey, Class<T> type, Converter<String, T> converter, Method method) 
	{
		setColumnId(columnId);
		setHeaderKey(headerKey);
		// The type must be set before the method, because setDataMethod compares against it; with
		// the type still null, every method would be rejected.
		setType(type);
		setConverter(converter);
		setDataMethod(method);
	}
	
	public void setColumnId(String columnId)
	{
		this.columnId = columnId;
	}
	
	public void setHeaderKey(String headerKey)
	{
		this.headerKey = headerKey;
	}
	
	public void setType(Class<T> type)
	{
		this.type = type;
	}
	
	public Class<T> getType()
	{
		return type;
	}
	
	public String getColumnId()
	{
		return this.columnId;
	}
	
	public String getHeaderKey()
	{
		return this.headerKey;
	}
	
	public void setConverter(Converter<String, T> converter)
	{
		this.converter = converter;
	}
	
	public T getValue(Object dataObj, Object... args) throws InvocationTargetException, IllegalAccessException
	{
		T result = (T)dataMethod.invoke(dataObj, args);
		return result;
	}
	
	public String getValue(Locale locale, Object dataObj, Object... args) throws InvocationTargetException, IllegalAccessException
	{
		T result = (T)dataMethod.invoke(dataObj, args);
		if(converter != null)
		{
			return converter.convertToPresentation(result, String.class, locale);
		}
		// Without a converter, a null result becomes the text null and an Integer 42 becomes 42.
		return String.valueOf(result);
	}
	
	public Converter<String, T> getConverter()
	{
		return this.converter;
	}
	
	public void setDataMethod(Method dataMethod)
	{
		if(dataMethod != null)
		{
			Class<?> returnType = dataMethod.getReturnType();
			// Needs an exact class match, so a method returning primitive int is rejected for a
			// column whose type is Integer.class. A mismatch is ignored without error and leaves
			// any earlier method in place; hasDataMethod reports whether one is set.
			if(returnType.equals(type))
			{
				this.dataMethod = dataMethod;
			}
		}
	}
	
	public boolean hasDataMethod()
	{
		return this.dataMethod != null;
	}
}
