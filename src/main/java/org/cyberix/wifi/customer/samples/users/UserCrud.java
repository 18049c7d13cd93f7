/*
 * Connects the users panel to the user data services. It turns a URI fragment into either a row
 * selection or the edit dialog, and it reads the panel's filter, paging and sort controls to load
 * one page of users into the grid. It also saves edited users, fetches accounting totals for one
 * account, and builds an export worker from the same filters. The only state kept is the panel
 * reference: every method reads its inputs from the view and pushes results back into it.
 * reloadGrid and getInfo share the same flow: build the filters, call DataUserService.getUsers,
 * show the result, refresh the tariff list, then clear the selection.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.server.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.acct.AcctDataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class UserCrud implements IReloadItem<User>,
    ExportsAllData<UserExportWorker>
{
  /**
   * Holds all UI state: the filter texts, paging, sort order, grid and export button are read from
   * here on every call.
   */
  private final WiFiUsersPanel view;

  public UserCrud( WiFiUsersPanel usersView )
  {
    view = usersView;
  }

  public void init()
  {

  }

  /**
   * Clears the fragment before the selection, so the address no longer points at the user being
   * dismissed.
   */
  public void cancelUser()
  {
    setFragmentParameter( "" );
    view.clearSelection();
  }

  /**
   * Null and empty become "", so the fragment is always "!" + view name + "/" + parameter; for
   * example, id 42 in a view named X gives "!X/42". Passing false to Vaadin's setUriFragment means
   * no fragment-changed event fires, so this call does not feed back into enter().
   */
  public void setFragmentParameter( final String productId )
  {
    final String fragmentParameter;
    if( productId == null || productId.isEmpty() )
    {
      fragmentParameter = "";
    }
    else
    {
      fragmentParameter = productId;
    }

    final Page page = WiFiCustomerUI.get().getPage();
    page.setUriFragment( Convert.concatObj( "!",
        view.getName(), "/", fragmentParameter ), false );
  }

  /**
   * Reads the fragment parameter. "new" opens an empty edit dialog; any other value is looked up
   * as a user id and selected in the grid. Null, empty or unknown ids change nothing.
   */
  public void enter( String enterParam )
      throws CyberixException
  {
    Log.FILE.debug( "UserCrud.enter: Start. productId = '%s'",
        enterParam );
    if( enterParam != null && !enterParam.isEmpty() )
    {
      if( enterParam.equals( "new" ) )
      {
        // Create a new selectedUser ...
        newUser();
      }
      else
      {
        // Ensure this is selectable
        User user = DataUserService.get().getUserById(
            enterParam );
        Log.FILE.debug(
            "UserCrud.enter: Find user by ID (%s) = %s",
            enterParam, user );
        if( user != null )
        {
          view.selectRow( user );
        }
      }
    }
  }

  public void saveUser( User oldUser, User user, EditMode editMode )
      throws CyberixException
  {
    // Any exception from the save propagates before the view is touched, so a failed save leaves
    // the dialog and selection as they were.
    String str = WiFiUsersEditLogic.saveUser( oldUser, user, editMode );

    // The text returned by the edit logic is appended to "name/domain" in the notification.
    view.showSaveNotification( user.getName() + "/" + user.getDomain()
        + " " + str );
    view.clearSelection();
    setFragmentParameter( "" );
    // Reloads last so the grid shows the saved values, and the selection cleared above is cleared
    // again by reloadGrid itself.
    reloadGrid();
  }

  public void editUser( User user )
  {
    if( user == null )
    {
      setFragmentParameter( "" );
    }
    else
    {
      // Concatenating with "" turns the id into its string form for the fragment, whatever the
      // id's type.
      setFragmentParameter( user.getId() + "" );
    }

    view.openEditUserDialog( user );
  }

  public void newUser()
  {
    Log.FILE.info( "Start." );
    view.clearSelection();
    // "new" is the same keyword enter() checks, so reloading this address reopens an empty dialog;
    // the dialog treats a null user as a new one.
    setFragmentParameter( "new" );
    view.openEditUserDialog( null );
  }

  public void rowSelectedStatistic( User user )
  {
    Log.FILE.info( "Start. statistic for selected user = %s;", user );
    view.statisticUser( user );
  }

  public void rowSelected( User user )
  {
    Log.FILE.info( "Start. selected user = %s;", user );
    view.openEditUserDialog( user );
  }

  /**
   * Loads the current page and always hands a result to the grid, even on failure. The login
   * filter becomes null when empty. Text without a % or ? wildcard is wrapped for a substring
   * match, e.g. "ann" becomes "%ann%"; "an%" passes through unchanged.
   */
  public void reloadGrid()
  {
    Log.FILE.info( "Start" );
    // Starts as "" rather than null so the isEmpty test below is valid when no tariff filter is
    // set.
    String filterTariffCode = "";
    // Stays null if loading fails, and the finally block then passes null to showUsers.
    ListInfo<User> usersInfo = null;
    try
    {
      String filterLogin = view.getLoginFilterText();
      if( StringTools.isEmpty( filterLogin ) )
      {
        filterLogin = null;
      }
      else if( !filterLogin.contains( "%" )
          && !filterLogin.contains( "?" ) )
      {
        filterLogin = "%" + filterLogin + "%";
      }
      String filterDomain = view.getDomainFilterText();
      String filterTariff = view.getTariffFilterText();
      if( StringTools.isEmpty( filterTariff ) )
      {
        filterTariff = null;
      }
      Boolean block = view.getBlockFilterValue();
      Log.FILE.info(
          "- filterLogin = %s; filterDomain = %s; filterTariff = %s; block = %b",
          filterLogin, filterDomain, filterTariff, block );
      int pageNumber = view.getPageNumber();
      int pageSize = view.getPageRowSize();
      Log.FILE.info( "- pageNumber = %d; pageSize = %d", pageNumber,
          pageSize );

      final String orderFieldName = view.getOrderFieldName();
      final String orderType = view.getOrderType();
      Log.FILE.info( "- orderFieldName = %s; orderType = %s",
          orderFieldName, orderType );
      final String[] attrList = { "Operator-SSID", "Operator-Family",
          "Operator-Name", "Operator-Division",
          "Operator-Position", "Operator-Email", "Operator-Phone",
          "Operator-Creator-Email-Notify", "Operator-Creator-Phone-Notify",
          "Operator-Email-Notify", "Operator-Phone-Notify",
          "Cyberix-User-Category", "Cyberix-User-Create-Date",
          "Cyberix-User-Expires", "Cyberix-User-Deactivated",
          "Calling-Station-Id", "Called-Station-Id" };

      // Copied into an ArrayList because Arrays.asList is fixed-size, and the add of TariffName
      // below would otherwise throw UnsupportedOperationException.
      List<String> attrListL = new ArrayList<>( Arrays.asList( attrList ) );
      if( filterTariff != null && !filterTariff.isEmpty() )
      {
        filterTariffCode = DataUserService.get().getTariffCode(
            filterTariff, view.getCategory() );
      }
      // TariffName is requested when a tariff filter is active, or when the tariff column is
      // visible and the current user may see tariffs.
      final boolean tariffHidden = view.getGrid().getColumn( "tariff" ).isHidden()
          || !CurrentUser.get().isTariffShow();
      if( !filterTariffCode.isEmpty() || !tariffHidden )
      {
        attrListL.add( "TariffName" );
      }

      usersInfo = DataUserService.get().getUsers(
          filterLogin, filterDomain, filterTariffCode, block, view.getCategory(),
          pageSize, pageNumber,
          orderFieldName, orderType, attrListL );

      Log.FILE.debug( "load users = \n%s",
          DumpTools.printUsersInfo( usersInfo ) );

      // Export is enabled only when the loaded page has rows. After an exception this line is
      // skipped, so the button keeps its previous state.
      view.getExportBtn().setEnabled( !usersInfo.getItems().isEmpty() );

    }
    catch( Exception e )
    {
      Log.FILE.error( "Error", e );
      String errorMsg;
      // Falls back to toString() when the exception has no message, so the notification is never
      // blank.
      if( StringTools.isEmpty( e.getMessage() ) )
      {
        errorMsg = e.toString();
      }
      else
      {
        errorMsg = e.getMessage();
      }
      GuiTools.showErrorNotification( errorMsg );
    }
    finally
    {
      view.showUsers( usersInfo );
    }

    // Runs outside the try block, so an exception while fetching tariff pairs propagates to the
    // caller after the grid is already updated.
    view.setTariffs( WiFiUsersEditLogic
        .getTariffDomainPairs( view.getCategory() ) );
    view.clearSelection();

    Log.FILE.info( "Finish" );
  }

  public WiFiUsersPanel getView()
  {
    return view;
  }

  /**
   * Repeats reloadGrid's query and view updates and returns the loaded items. It covers only the
   * current page (pageSize, pageNumber) and never adds TariffName to the attributes. Because
   * usersInfo starts as an empty ListInfo rather than null, a failed load still returns that empty
   * holder's items.
   */
  public Collection<User> getInfo()
  {
    Log.FILE.info( "Start" );
    String filterTariffCode = "";
    ListInfo<User> usersInfo = new ListInfo<>();
    try
    {
      String filterLogin = view.getLoginFilterText();
      if( StringTools.isEmpty( filterLogin ) )
      {
        filterLogin = null;
      }
      else
      {
        if( !filterLogin.contains( "%" )
            && !filterLogin.contains( "?" ) )
        {
          filterLogin = "%" + filterLogin + "%";
        }
      }
      String filterDomain = view.getDomainFilterText();
      String filterTariff = view.getTariffFilterText();
      if( StringTools.isEmpty( filterTariff ) )
      {
        filterTariff = null;
      }
      Boolean block = view.getBlockFilterValue();
      Log.FILE.info(
          "- filterLogin = %s; filterDomain = %s; filterTariff = %s; block = %b",
          filterLogin, filterDomain, filterTariff, block );
      int pageNumber = view.getPageNumber();
      int pageSize = view.getPageRowSize();
      Log.FILE.info( "- pageNumber = %d; pageSize = %d", pageNumber,
          pageSize );

      final String orderFieldName = view.getOrderFieldName();
      final String orderType = view.getOrderType();
      Log.FILE.info( "- orderFieldName = %s; orderType = %s",
          orderFieldName, orderType );
      final String[] attrList = { "Operator-SSID", "Operator-Family",
          "Operator-Name", "Operator-Division",
          "Operator-Position", "Operator-Email", "Operator-Phone",
          "Operator-Creator-Email-Notify", "Operator-Creator-Phone-Notify",
          "Operator-Phone-Notify", "Operator-Email-Notify",
          "Cyberix-User-Category", "Cyberix-User-Create-Date",
          "Cyberix-User-Expires", "Cyberix-User-Deactivated",
          "Calling-Station-Id", "Called-Station-Id" };

      // A fixed-size list is enough here because nothing is appended.
      List<String> attrListL = Arrays.asList( attrList );
      if( filterTariff != null && !filterTariff.isEmpty() )
      {
        filterTariffCode = DataUserService.get().getTariffCode(
            filterTariff, view.getCategory() );
      }

      usersInfo = DataUserService.get().getUsers(
          filterLogin, filterDomain,
          filterTariffCode,
          block, view.getCategory(), pageSize, pageNumber,
          orderFieldName, orderType, attrListL );

      Log.FILE.debug( "load users = \n%s",
          DumpTools.printUsersInfo( usersInfo ) );
    }
    catch( Exception e )
    {
      Log.FILE.error( "Error", e );
      String errorMsg;
      if( StringTools.isEmpty( e.getMessage() ) )
      {
        errorMsg = e.toString();
      }
      else
      {
        errorMsg = e.getMessage();
      }
      GuiTools.showErrorNotification( errorMsg );
    }
    finally
    {
      view.showUsers( usersInfo );
    }

    view.setTariffs( WiFiUsersEditLogic
        .getTariffDomainPairs( view.getCategory() ) );
    view.clearSelection();

    Log.FILE.info( "Finish" );
    return usersInfo.getItems();
  }

  /**
   * The statistic source depends on DataStatisticParameters.isNbiSource(). Returns null when the
   * service throws CyberixException.
   */
  public AcctStatistic getStatisticData( String name, String domain,
      Date start, Date end )
  {
    // Stays null when the selected service throws CyberixException.
    AcctStatistic acctUser = null;
    try
    {
      if( !DataStatisticParameters.isNbiSource() )
      {
        acctUser = BonnieDataStatisticService.getInstance()
            .getTotalAccountStatistic2( name, domain, start, end );
      }
      else
      {
        acctUser = AcctDataService.getInstance().getTotalAccountStatistic2(
            name, domain, start, end );
      }
    }
    catch( CyberixException e )
    {
      e.printStackTrace();
    }
    return acctUser;
  }

  @Override
  public User reloadItem( User existingUser )
  {
    // Delegates so the grid can refresh one row from fresh data.
    return WiFiUsersEditLogic.reloadUser( existingUser );
  }

  /**
   * Captures the current filters and sort order in a UserExportWorker, which pages through the
   * data itself, so this method passes no page number or size. Grid columns hidden at this moment
   * are handed over as excluded fields.
   */
  @Override
  public UserExportWorker getExportWorker()
  {
    String filterLogin = StringTools.notEmptyButNull( view.getLoginFilterText() );
    // Uses the same wildcard rule as reloadGrid: text without % or ? is wrapped as %text%.
    if( filterLogin != null && (!filterLogin.contains( "%" )
        && !filterLogin.contains( "?" )) )
    {
      filterLogin = "%" + filterLogin + "%";
    }
    String filterDomain = view.getDomainFilterText();
    String filterTariff = StringTools.notEmptyButNull( view.getTariffFilterText() );
    if( filterTariff != null && !filterTariff.isEmpty() )
    {
      // Replaces the tariff name with its code, so setTariff below receives the code, not the name
      // the user typed.
      filterTariff = DataUserService.get().
          getTariffCode( filterTariff, view.getCategory() );
    }
    Boolean block = view.getBlockFilterValue();

    // create filter
    UserFilterParams params = new UserFilterParams();

    params.setName( filterLogin );
    params.setDomain( filterDomain );
    params.setTariff( filterTariff );
    params.setDeactivated( block );

    // Unlike the grid queries, this list always includes TariffName and leaves out the
    // creator-notify attributes.
    final String[] attrList = { "Operator-SSID",
        "Operator-Family", "Operator-Name",
        "Operator-Division", "Operator-Position",
        "Operator-Email", "Operator-Email-Notify",
        "Operator-Phone", "Operator-Phone-Notify",
        "Cyberix-User-Category", "Cyberix-User-Create-Date", "Cyberix-User-Expires",
        "Cyberix-User-Deactivated",
        "Calling-Station-Id",
        "TariffName",
        "Called-Station-Id" };

    return new UserExportWorker(
        params,
        ExportTools.getHiddenColumns( view.getGrid() ),
        view.getCategory(),
        view.getOrderFieldName(),
        view.getOrderType(),
        Arrays.asList( attrList ));
  }

}
