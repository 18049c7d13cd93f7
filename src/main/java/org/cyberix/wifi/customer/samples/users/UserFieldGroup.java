/*
 * Binds a User bean to form fields and replaces the buffered commit with an all-or-nothing
 * version. Transactions are started on every field's data source, then every field is committed
 * and its validation failures collected. Only when none fail are the transactions committed;
 * otherwise all are rolled back and one CommitException lists every failing field. In unbuffered
 * mode commit does nothing.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.Field;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.tools.DumpTools;

public class UserFieldGroup extends BeanFieldGroup<User> {

  public UserFieldGroup()
  {
    super( User.class );
  }

  @Override
  public void commit()
      throws FieldGroup.CommitException
  {
    if( isBuffered() )
    {

      Map<Field<?>, Validator.InvalidValueException> invalidFields = null;

      startTransactions();

      try
      {
        // Commits every field even after one fails, so the error message names all invalid fields,
        // not just the first.
        invalidFields = commitFields();
        if( !invalidFields.isEmpty() )
        {
          Log.L.error( "Fields commit error. Fields error = %s",
              invalidFields );
          // The thrown exception goes to the catch below, so validation failures take the same
          // rollback path as any other error.
          throw new Exception( createErrorMsg( invalidFields ) );
        }

        commitTransactions();
      }
      catch( Exception e )
      {
        Log.L.error( "Error", e );
        rollbackTransactions();

        // The original exception is kept as the cause; its message follows "Commit failed:".
        throw new FieldGroup.CommitException( "Commit failed:\n"
            + e.getMessage(), this, e );
      }
    }
  }

  private String createErrorMsg(
      Map<Field<?>, Validator.InvalidValueException> map )
  {
    // Builds one line per failing field, e.g. "- Error field 'email' : <message>.\n". Lines follow
    // HashMap order, not form order.
    final StringBuilder result = new StringBuilder( 512 );
    for( Map.Entry<Field<?>, Validator.InvalidValueException> field
        : map.entrySet() )
    {
      result.append( "- Error field '" );
      result.append( field.getKey().getId() );
      result.append( "' : " );
      result.append( field.getValue().getMessage() );
      result.append( ".\n" );
    }
    return result.toString();
  }

  private Map<Field<?>, Validator.InvalidValueException> commitFields()
  {
    Map<Field<?>, Validator.InvalidValueException> invalidValueExceptions = new HashMap<>();
    // Only Validator.InvalidValueException is collected; any other exception from a field commit
    // escapes to commit(), which rolls everything back.
    for( Field f : getFields() )
    {
      Log.L.info( "--- Field: %s; %s", f, DumpTools.printField( f ) );

      try
      {
        f.commit();
      }
      catch( Validator.InvalidValueException ve )
      {
        invalidValueExceptions.put( f, ve );
        Log.L.error( "Error: field = " + f, ve );
      }
    }
    return invalidValueExceptions;
  }

  private void startTransactions()
      throws FieldGroup.CommitException
  {
    for( Field f : getFields() )
    {
      // Assumes every bound data source implements Property.Transactional; any other kind fails
      // this cast. An unbound field throws here, before any field is committed.
      Property.Transactional property = (Property.Transactional) f
          .getPropertyDataSource();
      if( property == null )
      {
        throw new FieldGroup.CommitException( "Property \"" + f
            + "\" not bound to datasource." );
      }
      property.startTransaction();
    }
  }

  private void commitTransactions()
  {
    for( Field f : getFields() )
    {
      ((Property.Transactional) f.getPropertyDataSource()).commit();
    }
  }

  private void rollbackTransactions()
  {
    for( Field f : getFields() )
    {
      // Each rollback has its own try, so one failing data source does not stop the rest from
      // rolling back.
      try
      {
        ((Property.Transactional) f.getPropertyDataSource()).rollback();
      }
      catch( Exception e )
      {
        Log.L.error( "error", e );
      }
    }
  }
}
