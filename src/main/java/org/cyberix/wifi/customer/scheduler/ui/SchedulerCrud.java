package org.cyberix.wifi.customer.scheduler.ui;

import com.vaadin.server.Page;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.sort.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.SchedulerLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Operations with tasks
 * 
 */
public class SchedulerCrud implements Serializable,
        ExportsAllData<SchedulerExportWorker> {
    /**
     * view
     */
    private SchedulerPanel view;

    private static final String DOT = ".";

    private SchedulerLogger logger = SchedulerLogger.getInstance();

    /**
     * Count of tasks after filtering and before paging, kept from the last reload. The export
     * worker uses it as its progress total.
     */
    private int size = 0;

    /**
     * Constructor.
     * 
     * @param tasksView
     */
    SchedulerCrud(final SchedulerPanel tasksView) {
        view = tasksView;
    }

    /**
     * Reloads the current page of tasks shown in the grid, applying the filters from the view.
     *
     */
    public void reloadGrid() {

        // Created before the try so the finally block can always hand the view a result. After an
        // error that result is an empty list.
        ListInfo<TaskInfoDescription> resultJobs = new ListInfo<>();
        try {
            int pageNumber = view.getPageNumberTasks();
            int pageSize = view.getPageRowSizeTasks();
            String filterDomain = view.getFilterDomainField();
            String filterType = view.getFilterTypeField();

            List<TaskInfo> jobListFilteredByType = getTasksList(filterDomain, filterType);

            size = jobListFilteredByType.size();
            
            // Pages are 1-based: page 2 with 20 rows per page gives indexes 20 to 40. A page that
            // starts beyond the list is moved back to the last page.
            if (pageSize > 0 && pageNumber > 1 && pageSize * (pageNumber - 1) >= size)
                pageNumber = Math.max(1, (size + pageSize - 1) / pageSize);
            int startIdx = pageSize * (pageNumber - 1);
            int endIdx = pageSize * pageNumber;
            // Clamps the end to the list size: 45 tasks, page 3, size 20 gives 40..45.
            if (endIdx > jobListFilteredByType.size() - 1) {
                endIdx = jobListFilteredByType.size();
            }
            jobListFilteredByType = jobListFilteredByType.subList(startIdx, endIdx);

            ArrayList<TaskInfoDescription> resultList = convertToTaskInfoDescription(jobListFilteredByType);
            
            resultJobs.setItems(resultList);
            resultJobs.setItemSize(size);
        } catch (Exception e) {
            // The return below still runs the finally block, so the grid and type filter are
            // refreshed even on error.
            Log.FILE.error("Error", e);
            GuiTools.showErrorNotification(Msg.getMessage("view.scheduler.jobs.error.retrieving"));

            return;
        } finally {
            view.showTasks(resultJobs);
            view.setTypes();
        }
    }

    /**
     * Provides list of tasks with filter parameters from view.
     * 
     * @param filterDomain filter parameter
     * @param filterType filter parameter
     * @return list of tasks
     */
    private List<TaskInfo> getTasksList(final String filterDomain, final String filterType) {
        
        UserInfo info = CurrentUser.get();
       
        final List<TaskInfo> tasksList = App
                .getInstance()
                .getSchedulerService()
                .refreshCacheAndGetAllTasks();
        
        // Only the first sort order counts. With none, the default is last-executed time,
        // descending.
        List<SortOrder> sortOrders = view.getGrid().getSortOrder();
        SortDirection sortDirection;
        boolean descending = true;
        String sortProperty = "";
        if (sortOrders.size() != 0) {
            sortDirection = sortOrders.get(0).getDirection();
            sortProperty = sortOrders.get(0).getPropertyId().toString();

            descending = SortDirection.DESCENDING.equals(sortDirection);
        }

        // The comparator lambda below needs an effectively final copy.
        final boolean finalDescending = descending;
        
        switch (sortProperty) {
            case "type":
                tasksList.sort(!descending
                               ? Comparator.comparing(TaskInfo::getType)
                               : Comparator.comparing(TaskInfo::getType).reversed());
               break;
            // Both columns sort by the task's whole toString value.
            case "domain":
            case "enabled":
                tasksList.sort(!descending
                               ? Comparator.comparing(TaskInfo::toString)
                               : Comparator.comparing(TaskInfo::toString).reversed());
                break;
            case "description":
                tasksList.sort(!descending
                               ? Comparator.comparing(TaskInfo::getDescription)
                               : Comparator.comparing(TaskInfo::getDescription).reversed());
                break;
            case "rule":
            case "ruleLocal":
                tasksList.sort(!descending
                               ? Comparator.comparing(TaskInfo::getRule)
                               : Comparator.comparing(TaskInfo::getRule).reversed());
                break;
            case "lastExecuted":
            default:
                // Tasks that never ran go last when descending and first when ascending. Two such
                // tasks compare as equal.
                tasksList.sort((t1, t2) -> {
                    if (t1.getLastExecuted() == null && t2.getLastExecuted() == null) {
                        return 0;
                    } else if (t1.getLastExecuted() == null) {
                        return finalDescending ? 1 : -1;
                    } else if (t2.getLastExecuted() == null) {
                        return finalDescending ? -1 : 1;
                    } else {
                        int rez = t1.getLastExecuted().compareTo(t2.getLastExecuted());
                        if (finalDescending) {
                            return -rez;
                        } else {
                            return rez;
                        }
                    }
                });
        }
        
        // Two filters apply: first the domains the current user's role may see, then the domain
        // filter from the view.
        ArrayList<String> domains = info.getDomainsList();
        List<TaskInfo> jobListFilteredByDomain = tasksList.stream()
                .filter(v -> isContainsDomain(domains, v.getDomain()))
                .filter(v ->  isEqualsOrNested(v.getDomain(), filterDomain))
                .collect(Collectors.toList());
            
        // Type filter is a substring match on the type's string form, and an empty or null filter
        // keeps all tasks. When a filter is set, tasks without a type are dropped, and a type
        // whose string form is empty always matches.
        return  jobListFilteredByDomain.stream()
                .filter(v -> (filterType == null || filterType.isEmpty() ||
                        ( v.getType() != null &&
                                (v.getType().toString().isEmpty() || 
                                v.getType().toString().contains(filterType)))))
                .collect(Collectors.toList());
    }
    
    /**
     * Checks if 'domain' field of task is equal to 'filter' field.
     * A filter starting with a dot also matches nested domains.
     * 
     * @param domain 'domain' field of task
     * @param filter 'filter' field of filter in grid, may start with a dot
     * 
     * @return true if domain is equals or nested to filter expression
     */
    private static boolean isEqualsOrNested(String domain, final String filter) {
        // A task without a domain never matches, and a missing filter matches every task that has
        // one.
        if (domain == null) {
            return false;
        }
        if (filter == null) {
            return true;
        }
        // A task with an empty domain matches when the filter, without its leading dot, has no
        // dot: "a" and ".a" match, "a.b" does not.
        if (domain.isEmpty()) {
            domain = (filter.startsWith(DOT)) ? filter.substring(1) : filter;
            return !domain.contains(DOT);
        } else if (filter.startsWith(DOT)) {
            return domain.equals(filter.substring(1)) || domain.endsWith(filter);
        } else {
            return domain.equals(filter);
        }
    }

    /**
     * Starts or stops selected tasks.
     *
     * @param tasks tasks that will be started or stopped
     * @return notification about tasks which were started or stopped or caught errors
     */
    String enabledTask(final List<TaskInfoDescription> tasks) {

        StringBuilder notif = new StringBuilder(500);
        try {
            for (TaskInfoDescription task : tasks) {
                // Each selected task's state is inverted on its own, so a mixed selection swaps
                // each one. An exception stops the loop; the returned text then lists only the
                // tasks handled before it.
                App.getInstance().getSchedulerService().setTaskEnabled(task.getTask(), !task.isEnabled()); //Stop / start Job
                logger.log(SchedulerPanel.getId(task), task.getDomain(), 
                		task.isEnabled() ? UserAccountAction.START : UserAccountAction.STOP, 
                				task.isEnabled() ? "Task enabled" : "Task disabled");
                notif.append(SchedulerPanel.getId(task)).append("\n");
                if (task.isEnabled()) {
                    notif.append(Msg.getMessage("view.msg.started.job"));
                } else {
                    notif.append(Msg.getMessage("view.msg.stopped.job"));
                }
                notif.append("\n");
            }
            reloadGrid();
        } catch (CyberixException e) {
            e.printStackTrace();
        }

        return notif.toString();
    }

    /**
     * Checks whether the task is in an executing state.
     * 
     * @param task task to check
     * @return true if task in state executing
     */
    boolean checkExecuting(final TaskInfoDescription task) {
        try {
            return App.getInstance().getSchedulerService().isJobExecuting(task.getTask()); //Job in status executing
        } catch (CyberixException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Runs tasks immediately.
     *
     * @param tasks tasks to starting execution
     * @return notification about tasks which will start execution or catched errors
     * @throws CyberixException
     */
    String startTaskImmediately(final List<TaskInfoDescription> tasks)
            throws CyberixException {
        StringBuilder notif = new StringBuilder(500);
        try {
            for (TaskInfoDescription task : tasks) {
                // Tasks already executing are skipped without a line in the notification.
                if (checkExecuting(task)) { //Job in status executing
                    continue;
                }

                notif.append(SchedulerPanel.getId(task))
                        .append("\n")
                        .append(Msg.getMessage("scheduler.run"))
                        .append("\n");
                App.getInstance().getSchedulerService().executeImmediately(task.getTask());
                logger.log(SchedulerPanel.getId(task), task.getDomain(), UserAccountAction.RUN,
                		"Task execution started by user");
            }
            reloadGrid();
        } catch (CyberixException e) {
            e.printStackTrace();
            reloadGrid();
            throw e;
        }

        // Nothing was started because every task was executing.
        if (notif.length() == 0) {
            throw new MessageException(Msg.getMessage("scheduler.noexecution"));
        }

        return notif.toString();
    }

    /**
     * Deletes selected tasks.
     *
     * @param tasks tasks that will be removed
     * @return notification about successful removal
     * @throws CyberixException
     */
    String deleteTask(final Collection<TaskInfoDescription> tasks) throws CyberixException {
        StringBuilder notif = new StringBuilder(100);

        for (TaskInfoDescription task : tasks) {
            App.getInstance().getSchedulerService().removeTask(task.getTask());
            logger.log(SchedulerPanel.getId(task), task.getDomain(), UserAccountAction.DELETE,
            		"Task is deleted");
            // At most five tasks are listed by label; above that only the count is reported.
            if (tasks.size() <= 5) {
                notif.append(getJobLabelNotification(task.getTask())).append("\n");
            }
        }
        if (tasks.size() > 5) {
            notif.append(tasks.size()).append(" ").append(Msg.getMessage("view.msg.records"))
                    .append("\n");
        }
        // Singular wording only for exactly one task.
        if (tasks.size() == 1) {
            notif.append(Msg.getMessage("view.msg.deleted.job"));
        } else {
            notif.append(Msg.getMessage("view.msg.deleted.jobs"));
        }
        return notif.toString();
    }

    /**
     * Returns the id name along with the domain along with the name, if the domain exists, or only the id
     * and name, if not.
     *
     * @param task description of task
     * @return short description of task label id+domain+name
     */
    private String getJobLabelNotification(final TaskInfo task) {
        // Produces "id/domain/name", or "id/name" when the domain is null or empty.
        StringBuilder sb = new StringBuilder("");
        sb.append(task.getId()).append("/");
        if (task.getDomain() != null && !task.getDomain().isEmpty()) {
            sb.append(task.getDomain()).append("/");
        }
        sb.append(task.getName());
        return sb.toString();
    }

    /**
     * Set item id in URL Fragment for correct URI hierarchy
     * 
     * @param productId
     */
    public void setFragmentParameter(final String productId) {
        String fragmentParameter;
        if (productId != null && !productId.isEmpty()) {
            fragmentParameter = productId;
        } else {
            fragmentParameter = "";
        }
        Page page = WiFiCustomerUI.get().getPage();
        // Builds "!" + view name + "/" + id. A null or empty id leaves a trailing slash. The false
        // flag sets the fragment without firing a fragment change event.
        page.setUriFragment(Convert.concatObj("!", view.getName(), "/", fragmentParameter), false);
    }

    /**
     * Provides list of all available tasks
     * 
     * @return list of all available tasks in string presentation
     */
    ArrayList<String> getAllTaskStringTypes() {
        Collection<TaskType<TaskData>> types = App
                .getInstance()
                .getSchedulerService()
                .getTaskTypes();
        ArrayList<String> result = new ArrayList<String>();

        for (TaskType type : types) {
            result.add(type.getId());
        }
        return result;
    }

    
    /**
     * Checks whether task contains the domain specified in the role.
     * 
     * @param domainsRole domains of role
     * @param domainTask domain task
     * @return true if task from role false if task is not from role
     */
    private Boolean isContainsDomain(final ArrayList<String> domainsRole, final String domainTask) {
        // Tasks with an empty domain are visible to every role. An empty role domain grants all
        // domains; otherwise the task domain must equal the role domain or be a subdomain of it:
        // role "b" covers "a.b" but not "ab".
        if (domainTask == null) {
            return false;
        } else if (domainTask.isEmpty()) {
            return true;
        } else {
            for (String domainRole : domainsRole) {
                if (domainRole.isEmpty() || domainTask.equals(domainRole)
                        || domainTask.endsWith(DOT + domainRole)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts list of TaskInfo to list of TaskInfoDescription
     * 
     * @param list list of TaskInfo that will be converted
     * @return list of TaskInfoDescription as converted objects
     */
    private ArrayList<TaskInfoDescription> convertToTaskInfoDescription(List<TaskInfo> list) {
        ArrayList<TaskInfoDescription> result = new ArrayList<>();
        for (TaskInfo info : list) {
            // Each description is built by the task's own type from its stored data.
            @SuppressWarnings("unchecked")
            TaskInfoDescription task = new TaskInfoDescription(info, info.getType().getTaskDescription(info));
            result.add(task);
        }
        return result;
    }

    @Override
    public SchedulerExportWorker getExportWorker() {
        SchedulerFilterParams params = new SchedulerFilterParams();

        params.setType(view.getFilterTypeField());
        params.setDomain(view.getFilterDomainField());

        // Exports the whole filtered and sorted list, not only the current page. The count passed
        // is the size from the last grid reload.
        return new SchedulerExportWorker(params, ExportTools.getHiddenColumns(view.getGrid()), 
        		convertToTaskInfoDescription(getTasksList(view.getFilterDomainField(), view.getFilterTypeField())),
                size, "SchedulerName", "scheduler.view");
    }
}
