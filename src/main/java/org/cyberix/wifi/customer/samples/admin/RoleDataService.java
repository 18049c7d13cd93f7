/*
 * Singleton gateway between the role admin UI and the RADIUS NBI service. Each remote call is
 * wrapped in action or systemAction from DataService, checked with checkResponse or
 * checkResponseResult, and mapped between NBI role objects and Role. deleteRoles and saveRole
 * write an audit entry through the Spring-supplied RoleLogger, and only after checkResponse has
 * returned. A CyberixException is logged and rethrown unchanged; any other exception is logged and
 * wrapped in a CyberixException with a localized message. Most calls use the current user's port,
 * while getDomainAsString and getRoleAttrsByParam use the application-wide service port through
 * systemAction.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttrArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttrArrayResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRole;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRoleArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRoleArrayResponse;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRoleResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttrArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethod;
import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethodsResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.RoleLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;

public final class RoleDataService extends DataService {

    private final RoleLogger logger;

    /**
     * Created eagerly at class initialization, so the constructor's Spring getBean lookup runs on
     * the first use of RoleDataService.
     */
    private static RoleDataService ourInstance = new RoleDataService();

    public static RoleDataService getInstance() {
        return ourInstance;
    }

    private RoleDataService() {
        logger = SpringApplicationContextProvider.getBean(RoleLogger.class);
    }
    
    public Role getRoleById(String userId) throws CyberixException {
        throw new MessageException("Not impl!");
    }

    /**
     * Sends one delete request per role, each carrying a single-name list, and audits each role
     * right after its own response check. If a later role fails, the roles handled before it stay
     * deleted and logged.
     */
    public void deleteRoles(Collection<Role> roles) throws CyberixException {
        try {
            for (Role role : roles) {
                List<String> deleteRoles = new ArrayList<>();
                deleteRoles.add(role.getName());

                NbiResponse response = action(() -> CurrentUserPort.get().deleteAuthRole(deleteRoles));
                checkResponse(response, Msg.getMessage("view.role.delete.error"));

                logger.log(role.getName(), "",
                        Action.DELETE, RoleLogger.getShortData(role),
                        EventObjectType.SYSTEM_ROLE.getName());
            }
        } catch (CyberixException ee) {
            Log.L.error("Error while delete roles " + roles, ee);
            throw ee;
        } catch (Exception e) {
            Log.L.error("Systen error while delete roles " + roles, e);
            throw new CyberixException(e, Msg.getMessage("view.role.delete.error")
                    , " :\n", e.getMessage());
        }
    }

    public ListInfo<Role> getRoles(String filterLogin, int pageSize,
            int pageNumber, String orderFieldName, String orderType) throws CyberixException {

        Log.L.debug("Start.  pageSize = %d; pageNumber = %d; orderFieldName = %s; orderType = %s", pageSize, pageNumber, orderFieldName, orderType);
        ListInfo<Role> result = new ListInfo<>();
        Collection<Role> roleList = new ArrayList<>();
        result.setItems(roleList);

        try {
            NbiAuthRoleArrayResponse listResponse = action(() -> CurrentUserPort.get()
                    .getAuthRolesListAll(filterLogin, pageSize, pageNumber, null, orderType));
            checkResponse(listResponse, Msg.getMessage("view.role.load.error"));
            NbiAuthRoleArray array = listResponse.getResponse();
            List<NbiAuthRole> list = array.getAttr();

            // Each NBI role's name serves as both its name and its id. The check, common and reply
            // attribute groups are appended to one list in that order, and a missing group counts
            // as empty.
            for (NbiAuthRole nRole : list) {
                Role role = new Role();
                role.setName(nRole.getRole());
                role.setId(nRole.getRole());

                List<NbiAttr> attrList;
                attrList = nRole.getCheck() != null ? nRole.getCheck().getAttr() : new ArrayList<>();
                role.addAttrList(attrList);

                attrList = nRole.getCommon() != null ? nRole.getCommon().getAttr() : new ArrayList<>();
                role.addAttrList(attrList);

                attrList = nRole.getReply() != null ? nRole.getReply().getAttr() : new ArrayList<>();
                role.addAttrList(attrList);

                roleList.add(role);
            }
            // The item size comes from the response's size field, not from the number of roles
            // mapped for this page.
            result.setItemSize(listResponse.getSize().intValue());
        } catch (CyberixException ee) {
            Log.L.error("Error while get roles", ee);
            throw ee;
        } catch (Exception e) {
            Log.L.error("System error while get roles", e);
            throw new CyberixException(e, Msg.getMessage("view.role.load.error")
                    , " : ", e.getMessage());
        }
        return result;
    }

    /**
     * Reports failure through the returned Result instead of throwing. On success the optional
     * payload is unwrapped and converted with the Role constructor that takes an NbiAuthRole; a
     * missing payload leaves an empty Optional.
     */
    public Result<Optional<Role>, CyberixException> getRole(final String roleName) {
        return checkResponseResult(
                action(() -> CurrentUserPort.get().getAuthRole(roleName)),
                Msg.getMessage("view.role.load.error"))
                .mapValue(value -> value.map(NbiAuthRoleResponse::getResponse).map(Role::new));
    }

    public void saveRole(TextField roleNameField, Map<String, AbstractAttrWidget> attrWidgetMap,
            Map<String, Integer> guiAvailables, List<NbiAttr> nbiAttrs,
            Role role) throws CyberixException {
        Log.L.debug("saveRole Start: roleNameField = %s;\nattrWidgetMap = %s;\nguiAvailables = %s;\nrole = %s", roleNameField.getValue(), DumpTools.printMap(attrWidgetMap), DumpTools.printMap(guiAvailables), role);
        // An empty guiAvailables map is rejected before any attribute is built or any request is
        // sent.
        if (guiAvailables.isEmpty()) {
            throw new CyberixException(null, "System error.\nGUI access atributes is empty!");
        }

        try {
            // In a TreeSet, an attribute that this comparator chain ranks equal to one already
            // present is dropped. The sent list therefore has no such duplicates and follows the
            // comparator order.
            Comparator<NbiAttr> comparator = (new NbiAttrByAttributeComparator()).thenComparing(new NbiAttrByValueComparator());
            Set<NbiAttr> attrList = new TreeSet<>(comparator);

            for (Map.Entry<String, AbstractAttrWidget> entry : attrWidgetMap.entrySet()) {
                AbstractAttrWidget widget = entry.getValue();
                // Widgets that are disabled or empty contribute no attribute.
                if (widget.isAttrEnabled() && !widget.isEmpty()) {
                    String val = widget.getValueAsStr();

                    if (widget.isDomainType() && val != null && !val.isEmpty()) {
                        // Domain values are split on single whitespace characters, and each piece
                        // becomes its own attribute with the same name and operator. For example,
                        // "a.com b.com" gives two attributes, while two spaces in a row yield an
                        // empty piece between them.
                        String[] dms = val.split("\\s");
                        for (String dm : dms) {
                            NbiAttr attr = new NbiAttr();
                            attr.setName(entry.getKey());
                            attr.setOper(widget.getOperator());
                            attr.setValue(dm);

                            attrList.add(attr);
                        }
                    } else {
                        if (widget.getField() instanceof CheckBox) {
                            // A checkbox is sent only when its value parses to 1. Any other number
                            // leaves it out, and a non-numeric value throws NumberFormatException,
                            // which the generic catch below wraps.
                            if (val != null && Integer.parseInt(val) == 1) {
                                NbiAttr attr = new NbiAttr();
                                attr.setName(entry.getKey());
                                attr.setOper(widget.getOperator());
                                attr.setValue(val);
                                attrList.add(attr);
                            }
                        } else {
                            NbiAttr attr = new NbiAttr();
                            attr.setName(entry.getKey());
                            attr.setOper(widget.getOperator());
                            attr.setValue(val);
                            attrList.add(attr);
                        }
                    }
                }
            }
            // Each GUI access entry is sent as name "=" number.
            for (Map.Entry<String, Integer> entry : guiAvailables.entrySet()) {
                NbiAttr attr = new NbiAttr();
                attr.setName(entry.getKey());
                attr.setOper("=");
                attr.setValue(entry.getValue().toString());

                attrList.add(attr);
            }

            // These are added last, so any of them ranked equal to an attribute already collected
            // is dropped in favour of the earlier one.
            attrList.addAll(nbiAttrs);

            Log.L.debug("Create attr list = %s", DumpTools.printAttrList(attrList));
            final List<NbiAttr> nbiAttrsList = new ArrayList<>(attrList);
            NbiResponse response;
            Action action;
            // An empty role id selects createAuthRole, and anything else selects editAuthRole. In
            // both cases the role name comes from the text field, not from role.
            if (StringTools.isEmpty(role.getId())) {
                response = action(() -> CurrentUserPort.get()
                        .createAuthRole(roleNameField.getValue(), nbiAttrsList));
                action = Action.CREATE;
            } else {
                response = action(() -> CurrentUserPort.get()
                        .editAuthRole(roleNameField.getValue(), nbiAttrsList));
                action = Action.EDIT;
            }
            
            checkResponse(response, Msg.getMessage("view.role.save.error.2", roleNameField.getValue()));
            
            // For CREATE there is no previous state. For EDIT, the role's attribute list as loaded
            // is logged as the before state, next to the list just sent.
            logger.log(roleNameField.getValue(), "",
                        action, (action == Action.CREATE) ? null : role.getAttrList(),
                        nbiAttrsList, "",
                        "", EventObjectType.SYSTEM_ROLE.getName());
        } catch (CyberixException ee) {
            Log.L.error("Error while save role", ee);
            throw ee;
        } catch (Exception e) {
            Log.L.error("System error while save role", e);
            throw new CyberixException(e, Msg.getMessage("view.role.save.error.2", roleNameField.getValue())
                    , " :\n ", e.getMessage());
        }
    }

    /**
     * Reads the role through the application service port and returns what
     * Tools.getMultiAttrValueByName derives for "Cyberix-Domain" from the reply attributes. It
     * returns an empty string when the response, the role, the reply group or its attribute list
     * is null.
     */
    public String getDomainAsString(String role) {
        String resultDomainStr = "";

        NbiAuthRoleResponse authRoleResponse = DataService.systemAction(
                () -> App.getInstance().getServiceNbiPort().getAuthRole(role));

        if (authRoleResponse != null) {
            NbiAuthRole authRole = authRoleResponse.getResponse();
            if (authRole != null) {
                NbiAttrArray authAttrArrayReply = authRole.getReply();

                if (authAttrArrayReply != null) {
                    List<NbiAttr> attrList = authAttrArrayReply.getAttr();

                    if (attrList != null) {
                        resultDomainStr = Tools.getMultiAttrValueByName(attrList, "Cyberix-Domain");
                    }
                }
            }
        }

        return resultDomainStr;
    }

    /**
     * Returns the attributes of the named group, or null when the call yields no response, so
     * callers must handle null.
     */
    List<NbiAuthAttr> retrieveAuthAttrListByGroupName(String groupName)
            throws CyberixException {

        NbiAuthAttrArrayResponse response = action(
                () -> CurrentUserPort.get().getAuthAttrList(groupName));

        if (response != null) {
            NbiAuthAttrArray array = response.getResponse();
            return array.getAttr();
        }

        return null;
    }

    /**
     * A missing response gives an empty list rather than null.
     */
    List<NbiAllowedMethod> retrieveAllowedNbiMethods() {
        NbiAllowedMethodsResponse response = action(
                () -> CurrentUserPort.get().getNbiMethodsAllowedList());

        if (response != null) {
            return response.getAllowedMethods();
        }

        return new ArrayList<NbiAllowedMethod>();
    }

    /**
     * Collects, in response order, the values of every reply attribute whose name equals param. A
     * null param, or a null at any level of the response, yields an empty list.
     */
    public List<String> getRoleAttrsByParam(final String roleName,
            final String param) {
        List<String> result = new ArrayList<>();

        NbiAuthRoleResponse authRoleResponse = DataService.systemAction(
                () -> App.getInstance().getServiceNbiPort().getAuthRole(roleName));

        List<NbiAttr> attrList = Optional.ofNullable(authRoleResponse)
                .map(NbiAuthRoleResponse::getResponse)
                .map(NbiAuthRole::getReply)
                .map(NbiAttrArray::getAttr)
                .orElse(new ArrayList<>());
        
        for (NbiAttr attr : attrList) {
            if (param != null && param.equals(attr.getName())) {
                result.add(attr.getValue());
            }
        }

        return result;
    }
}
