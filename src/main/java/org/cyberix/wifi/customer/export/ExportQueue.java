/*
 * Runs export jobs for the current user on background threads and limits how many run at once.
 * runWorker rejects a duplicate active export, creates a metadata record in
 * ExportMetadataRepository and starts a thread. That thread parks the worker in an unbounded
 * waiting queue, then blocks on a bounded working queue until a slot frees. It then writes the
 * export into memory, uploads it to the database and finalises the record. Progress and state
 * changes go out through a Notifier. stopWorkerAndDelete cancels a job in either queue, and
 * getInfo adds live progress to stored records.
 */
package org.cyberix.wifi.customer.export;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.VaadinAwareThread;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.ExportQueueEvent;
import org.cyberix.wifi.customer.export.common.Export;
import org.cyberix.wifi.customer.export.common.ExportInfo;
import org.cyberix.wifi.customer.export.common.ExportStatus;
import org.cyberix.wifi.customer.export.common.exportstates.FinishedExport;
import org.cyberix.wifi.customer.export.common.exportstates.InitializingExport;
import org.cyberix.wifi.customer.export.common.exportstates.UnfinishedExport;
import org.cyberix.wifi.customer.export.common.exportstates.WaitingExport;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Очередь экспорта
 */
public final class ExportQueue {

    private static final Logger LOG = Log.EXPORT;
    /**
     * Shared instance; get() replaces it only when it is idle and the configured worker limit
     * differs from the current capacity.
     */
    private static ExportQueue instance = null;
    /**
     * Capacity is maxSize, so put blocks once that many workers hold a slot. A worker keeps its
     * slot until it is removed on finish, failure or cancellation.
     */
    private final ArrayBlockingQueue<ExportWorker> workers;
    /**
     * Unbounded queue holding workers that await a working slot. If stopWorkerAndDelete removes a
     * worker from here, its thread notices after it gets a slot and cancels itself.
     */
    private final LinkedBlockingQueue<ExportWorker> waitingWorkers;
    private int maxSize;
    private ExportMetadataRepository exportMetadataRepository;

    private ExportQueue(int size) {
        this.maxSize = size;
        LOG.debug("Initializing EXPORT queue. Max workers: %s", size);
        this.workers = new ArrayBlockingQueue(size);
        this.waitingWorkers = new LinkedBlockingQueue<>();
        this.exportMetadataRepository = ExportMetadataRepository.getInstance();
    }

    /**
     * The setting is read on every call, with 4 passed to Convert.getInt as the default. For
     * example, if the limit changes from 4 to 8 while two exports are active, the old queue is
     * kept; the first call after both finish builds a new queue with 8 slots.
     */
    public static synchronized ExportQueue get() {
        int maxActiveWorkersCount = Convert.getInt(App.getInstance().getSettings().get(Setting.EXPORT_QUEUE_MAX_WORKERS_COUNT), 4);
        if (instance == null || (instance.getActiveWorkersCount() == 0 && instance.getMaxSize() != maxActiveWorkersCount)) {
            instance = new ExportQueue(maxActiveWorkersCount);
        }
        return instance;
    }

    /**
     * A worker that has just entered the working queue but not yet left the waiting queue is
     * counted in both.
     */
    public synchronized int getActiveWorkersCount() {
        return workers.size() + waitingWorkers.size();
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    /**
     * Does nothing, and sends no notification, when there is no current session. Uses the worker's
     * own file extension and marks the export as not tied to a concrete entity.
     */
    public void runWorker(final ExportWorker worker) {
        Optional<StaticEventBus.UserEventBus> userEventBus = CurrentUser.getSessionWrapped().map(EventDrivenVaadinSession::getUserEventBus);
        userEventBus.ifPresent(eventBus -> {
            runWorker(worker, new GlobalNotifier(eventBus), worker.getFileExtension(), false);
        });
    }

    public void runWorker(final ExportWorker worker, final String fileExtension, boolean isConcreteEntity) {
        Optional<StaticEventBus.UserEventBus> userEventBus = CurrentUser.getSessionWrapped().map(EventDrivenVaadinSession::getUserEventBus);
        userEventBus.ifPresent(eventBus -> {
            runWorker(worker, new GlobalNotifier(eventBus), fileExtension, isConcreteEntity);
        });
    }

    /**
     * The user id and charset are read on the calling thread before the export thread starts.
     */
    public void runWorker(final ExportWorker worker, final Notifier notifier, final String fileExtension, final boolean concreteEntity) {
        String currentUserId = CurrentUser.get().getId();
        Charset charset =  ExportTools.getCharset();
        LOG.info("Passed worker: user=%s %s", currentUserId, worker.toString());
        // Holds the created export so failure callbacks can report it; stays null if creation
        // itself throws.
        AtomicReference<Export> failedExportCopy = new AtomicReference<>();
        try {
            // The duplicate check is skipped for workers whose resource is the queue itself.
            if (exportMetadataRepository.isEqualActiveWorkers(currentUserId, worker.getEntityName(), worker.getParams()) &&
                    !(worker.getResourseType() == ExportWorker.ResourceType.export_queue)) {
                LOG.debug("Found active worker with equal filter params for current " + worker.toString());
                notifier.notify(ExportListener::onEqualExportFound);
                return;
            }

            final InitializingExport newExport = exportMetadataRepository.create(currentUserId, worker.getStatusState(), worker.getParams(), worker.getEntityName(), worker.getEntityLangKey(), fileExtension, concreteEntity);
            failedExportCopy.set(newExport);
            final String id = newExport.getId();
            // The id must be set before the thread starts so stopWorkerAndDelete and
            // updateRealTimeProgress can match this worker.
            worker.setId(id);

            // The worker throttles calls to this listener; each call becomes an UnfinishedExport
            // event with the reported progress.
            worker.setProgressListener(progress -> {
                notifier.notify(l -> l.onExportUpdated(new UnfinishedExport(newExport, progress)));
            });

            final Thread workerThread = new VaadinAwareThread(() -> {
                try {
                    // The port is fetched on the new thread before any blocking, whatever resource
                    // type the worker uses.
                    final RadiusNbiServicePortType nbiPort = CurrentUserPort.get();
                    LOG.info("Putting into waiting queue. %s", worker.toString());
                    notifier.notify(l -> l.onExportUpdated(new WaitingExport(newExport)));
                    // Never blocks, because the waiting queue has no capacity limit.
                    waitingWorkers.put(worker);
                    worker.setStatusState(ExportStatus.State.WAITING);
                    exportMetadataRepository.setStatus(id, worker.getStatusState());
                    LOG.info("Waiting for working queue. %s", worker.toString());
                    // Blocks until fewer than maxSize workers hold a working slot.
                    workers.put(worker);
                    // If the worker is no longer waiting, stopWorkerAndDelete removed it while
                    // this thread was blocked. The thread then gives back the slot it just took
                    // and returns; the finally block still runs.
                    if(waitingWorkers.contains(worker)) {
                        waitingWorkers.remove(worker);
                    } else {
                        worker.cancel();
                        workers.remove(worker);
                        LOG.info("Waiting worker was removed from waiting queue: %s", worker.toString());
                        return;
                    }
                    LOG.debug("Worker started job: %s", worker.toString());
                    notifier.notify(l -> l.onExportUpdated(new UnfinishedExport(newExport, 0F)));

                    // The whole file is buffered in memory. The auto-flushing stream uses the
                    // configured charset and is closed before the cancellation check.
                    try(ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        PrintStream ps = new PrintStream(baos, true, charset.name())) {

                        worker.setStatusState(ExportStatus.State.WORKING);
                        exportMetadataRepository.setStartedTime(id, new Date());
                        exportMetadataRepository.setStatus(id, worker.getStatusState());
                        Object resource = null;
                        // The undefined resource type leaves the resource null.
                        switch (worker.getResourseType()) {
                            case nbi -> resource = nbiPort;
                            case export_queue -> resource = this;
                        }
                        // Сам запуск экспорта
                        worker.export(resource, ps);
                        // Записываем в базу данных
                        exportMetadataRepository.uploadFileToDatabase(Integer.parseInt(id), baos);
                    }
                    // A worker cancelled while working has already had its slot freed by
                    // stopWorkerAndDelete.
                    if (worker.isCanceled()) {
                        LOG.info("Worker canceled. %s", worker.toString());
                        return;
                    }
                    // Freeing the slot lets the next blocked thread start.
                    workers.remove(worker);
                    // This final state reaches the repository only through finish in the finally
                    // block.
                    worker.setStatusState(ExportStatus.State.FINISHED);
                    LOG.debug("Worker successfully finished. %s", worker.toString());
                } catch (Exception e1) {
                    // Also reached when failure happens before a slot was taken; removal is then a
                    // no-op.
                    workers.remove(worker);
                    worker.setStatusState(ExportStatus.State.FAILED);
                    exportMetadataRepository.setStatus(id, worker.getStatusState());
                    notifier.notify(l -> l.onExportFailed(failedExportCopy.get()));
                    LOG.error(worker.toString(), e1);
                } finally {
                    // Runs on every exit path, including cancellation returns. A FinishedExport is
                    // published only when the repository returns info.
                    final Optional<ExportInfo> finished = exportMetadataRepository.finish(id, new Date(), worker.getStatusState());
                    finished.ifPresent(info -> notifier.notify(l -> l.onExportUpdated(new FinishedExport(info))));
                }
            });
            LOG.info("Starting worker. %s", worker.toString());
            workerThread.start();
            // The thread may already have published WaitingExport before this start event is sent.
            notifier.notify(l -> l.onExportStarted(newExport));
        } catch (Exception e) {
            // Reached when the duplicate check, record creation or thread start throws. The
            // worker's FAILED state is set in memory only, and no thread runs.
            LOG.error("Worker failed in main thread. %s", worker.toString());
            LOG.error("Details", e);
            worker.setStatusState(ExportStatus.State.FAILED);
            notifier.notify(l -> l.onExportFailed(failedExportCopy.get()));
        }
    }

    /**
     * Sends update and start events to the user's event bus as ExportQueueEvent. Failures and
     * duplicates are shown as error notifications instead. Exceptions thrown by callbacks are
     * logged and swallowed, so the export thread carries on.
     */
    @SuppressWarnings("checkstyle:RedundantModifier")
    public static class GlobalNotifier implements Notifier {

        private final ExportListener exportListener;

        public GlobalNotifier(final StaticEventBus.UserEventBus userEventBus) {
            exportListener = new ExportListener() {
                @Override
                public String getUsername() {
                    return "";
                }

                @Override
                public void onExportUpdated(Export info) {
                    final ExportQueueEvent exportQueueEvent = new ExportQueueEvent(info);
                    userEventBus.publish(exportQueueEvent);
                }

                @Override
                public void onExportStarted(Export info) {
                    final ExportQueueEvent exportQueueEvent = new ExportQueueEvent(info);
                    userEventBus.publish(exportQueueEvent);
                }

                @Override
                public void onExportFailed(Export info) {
                    GuiTools.showErrorNotification(Msg.getMessage("export.notification.failed"));
                }

                @Override
                public void onEqualExportFound() {
                    GuiTools.showErrorNotification(Msg.getMessage("export.notification.already_started"));
                }
            };
        }

        @Override
        public void notify(Consumer<ExportQueue.ExportListener> notifyAction) {
            try {
                notifyAction.accept(exportListener);
            } catch (Exception e) {
                LOG.error("Error in listener callback. Continuing EXPORT.");
                LOG.error("Details", e);
            }
        }
    }

    /**
     * Forwards each action to one listener without catching. An exception from a callback
     * propagates to the caller; inside the export thread that leads to the failure path.
     */
    @SuppressWarnings("checkstyle:RedundantModifier")
    public static class SingleNotifier implements Notifier {

        private final ExportListener listener;

        public SingleNotifier(final ExportListener l) {
            this.listener = l;
        }

        @Override
        public void notify(Consumer<ExportQueue.ExportListener> notifyAction) {
            notifyAction.accept(listener);
        }
    }

    public interface ExportListener {
        public String getUsername();

        void onExportUpdated(Export info);

        void onExportStarted(Export info);

        void onExportFailed(Export info);

        void onEqualExportFound();
    }

    /**
     * Получить данные о текущих и завершившихся процессах экспорта
     *
     * @return Текущие и завершившиеся процессы экспорта
     */
    public List<ExportInfo> getInfo(String username) {
        // Stored records are returned with the live progress of running workers written into them.
        final List<ExportInfo> exportInfos = exportMetadataRepository.getInfoByUsername(username);
        updateRealTimeProgress(exportInfos);
        return exportInfos;
    }

    /**
     * Добавить данные о прогрессе выполнения работающих процессов экспорта
     *
     * @param exportInfos Процессы экспорта
     */
    private void updateRealTimeProgress(List<ExportInfo> exportInfos) {
        // Only WORKING workers are considered, matched to records by id. The matching record's
        // status object is changed in place.
        workers.stream().filter((w) -> (w.getStatusState() == ExportStatus.State.WORKING))
                .forEach(w -> {
                    exportInfos.forEach(info -> {
                                if (w.getId().equals(info.getId())) {
                                    info.getExportBeanItem().getStatus().setProgress(w.getProgress());
                                }
                            }
                    );
                });
    }

    /**
     * A working worker only gets its cancel flag set and its slot freed, so its export runs until
     * it checks the flag. A waiting worker cancels itself once it obtains a slot. The metadata
     * record is deleted at once in all cases, even if no worker has this id.
     */
    public void stopWorkerAndDelete(String id) {

        workers.stream().filter((w) -> (w.getId().equals(id)))
                .findFirst()
                .ifPresent((w) -> {
                    w.cancel();
                    workers.remove(w);
                    LOG.debug("Working worker was canceled and removed");
                });

        waitingWorkers.stream().filter((w) -> (w.getId().equals(id)))
                .findFirst()
                .ifPresent((w) -> {
                    waitingWorkers.remove(w);
                    LOG.debug("Waiting worker was removed");
                });
        exportMetadataRepository.delete(id);
    }
}
