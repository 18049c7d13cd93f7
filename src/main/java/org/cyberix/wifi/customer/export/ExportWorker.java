package org.cyberix.wifi.customer.export;

import java.io.PrintStream;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.common.ExportStatus;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Базовый воркер экспорта
 */
public abstract class ExportWorker<RESOURCE, ExportParamsImpl extends FilterParams> extends CSVUtils {

    protected static final Logger LOG = Log.EXPORT;
    /**
     * Minimum gap in milliseconds between progress notifications (2000 ms = 2 s).
     */
    private static final long MIN_PROGRESS_NOTIFY_PERIOD = 2000;
    /**
     * Shared across all workers. debugId only labels log output.
     */
    private static final AtomicInteger DEBUG_ID_COUNTER = new AtomicInteger();
    protected final Set<String> excludedFields;
    private final int debugId;
    protected ExportParamsImpl params;
    private ExportStatus.State statusState = ExportStatus.State.INITIALIZING;
    private float progress = 0.0F;
    private ExportProgressChangedListener progressListener;
    private String id;
    /**
     * cancel() only sets this flag. Whether export() stops early depends on the implementation
     * checking isCanceled().
     */
    private boolean cancel;
    /**
     * Время последнего уведомления об изменении прогресса
     */
    private long lastProgressNotifyTimestamp = 0;

    public ExportWorker(ExportParamsImpl params, Set<String> excludedFields) {
        this.params = params;
        this.excludedFields = excludedFields;
        this.debugId = DEBUG_ID_COUNTER.getAndIncrement();
    }

    /**
     * Установить обработчик смены прогресса экспорта для контроля за прогрессом в realtime
     *
     * @param progressListener Обработчик событий экспорта (если null, то он не будет вызываться)
     */
    public void setProgressListener(ExportProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    public ExportParamsImpl getParams() {
        return params;
    }

    /**
     * Главный метод для экспорта: принимает ресурс [RESOURCE] для получения данных и поток для записи
     *
     * @param res Ресурс для получения данных
     * @param ps  поток для записи в файл
     */
    public abstract void export(RESOURCE res, PrintStream ps) throws CyberixException;

    public abstract String getEntityName();

    /**
     * Локализированное наименование экспорта
     *
     * @return Локализированное наименование экспорта
     */
    public abstract String getEntityLangKey();

    public abstract ResourceType getResourseType();

    /**
     * Получить текущий прогресс выполнения экспорта
     *
     * @return Прогресс выполнения в диапазоне от 0 до 1
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Отправляет текущий прогресс в обработчик событий экспорта, установленный заранее в воркер.
     * Уведомления происходят не чаще {@link #MIN_PROGRESS_NOTIFY_PERIOD} частоты
     *
     * @param value Текущий прогресс
     */
    protected void setProgress(final float value) {
        // The value is always stored, but the listener is called only when more than 2000 ms have
        // passed since the last call. Example: notified at T, skipped at T+2000, sent at T+2001.
        // The last value may never reach the listener. The first call always goes through because
        // the timestamp starts at 0.
        this.progress = value;
        final long currentTimeMillis = System.currentTimeMillis();
        if (progressListener != null && (currentTimeMillis - lastProgressNotifyTimestamp > MIN_PROGRESS_NOTIFY_PERIOD)) {
            progressListener.progressChanged(progress);
            lastProgressNotifyTimestamp = currentTimeMillis;
        }
    }

    public void cancel() {
        cancel = true;
    }

    protected boolean isCanceled() {
        return cancel;
    }

    public ExportStatus.State getStatusState() {
        return statusState;
    }

    public void setStatusState(final ExportStatus.State statusState) {
        this.statusState = statusState;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * csv by default; subclasses override this for other formats.
     */
    public String getFileExtension() {
        return FileNameFormatter.EXT_CSV;
    }

    @Override
    public String toString() {
        // Example: "Worker#3/10 [WORKING] [42%] [entity]". Progress 0.425 is truncated to 42, and
        // 10 is the number of workers created so far.
        return "Worker#%d/%d [%s] [%d%%] [%s]".formatted(
                debugId,
                DEBUG_ID_COUNTER.get(),
                this.statusState.name(),
                (int) (this.progress * 100),
                this.getEntityName());
    }

    /**
     * Какой тип ресурса использует воркер. Различия в сигнатуре метода экспорта
     */
    public enum ResourceType {
        /**
         * Decides what ExportQueue passes to export(): the user's NBI port, the queue itself, or
         * null.
         */
        nbi,
        export_queue,
        undefined
    }

    /**
     * Обработчик событий экспорта
     */
    public interface ExportProgressChangedListener {
        void progressChanged(float progress);
    }

    public interface Converter<V> {
        String convert(V data);
    }
}
