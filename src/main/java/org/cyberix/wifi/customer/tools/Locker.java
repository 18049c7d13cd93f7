package org.cyberix.wifi.customer.tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.ILock;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserProvider;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

//@formatter:off
/**
 *Позволяет блокировать объекты для редактирования пользователями<br>
 *<br>
 *Содержит функции для проверки и установки блокировок для одиночных объектов и списков<br>
 *<br>
 *Блокировки хранятся по типу объекта и сравниваются по ID,
 *поэтому для проверки блокировки ILock объекта нужно передать в функцию объект того же самого типа.
 */
//@formatter:on
public final class Locker {
    private Locker() {
    }

    /**
     * LOG для удобства
     */
    public static final Logger LOG = Log.FILE;

    /**
     * Поставщик текущего пользователя, от имени которого ставятся блокировки
     */
    private static CurrentUserProvider currentUserProvider = CurrentUser::get;

    /**
     * Действие, сообщающее модулю, что делать с уже заблокированным объектом
     */
    public enum Action {
        /** Игнорировать чужие блокировки */
        IGNORE(0/* Это значение ЗНАЧИТ */, "Ignore", true),

        /** Уведомить о чужой блокировке */
        NOTIFY(1/* Это значение ЗНАЧИТ */, "Notify", true),

        /** Запретить */
        DENY(2/* Это значение ЗНАЧИТ */, "Deny", false),

        /**
         * A new constant needs an index placed by strictness, because tryLock compares index() to
         * keep the strictest action.
         */
        ;

        /** Действие по-умолчанию */
        public static final Action DEFAULT = IGNORE;

        //region Переменные
        /** Индекс, задаёт строгость действия */
        private int index;

        /** Название */
        private String name;

        /** Нужно ли блокировать объект */
        private boolean needLock;
        //endregion

        //region Constructors
        /**
         * Action's constructor
         * 
         * @param index
         *     - ЗНАЧИМЫЙ ИНДЕКС, ВЫСТАВЛЯЙТЕ ПРАВИЛЬНО!
         * @param name
         *     - имя
         * @param needLock
         *     - нужно ли блокировать объект
         */
        Action(int index, String name, boolean needLock) {
            // The index must grow with strictness. tryLock keeps the action with the larger index,
            // so NOTIFY (1) replaces IGNORE (0) and DENY (2) replaces both.
            this.index = index;
            this.name  = name;

            this.needLock = needLock;
        }
        //endregion

        //region Public
        /**
         * @return ЗНАЧИМЫЙ ИНДЕКС!
         */
        public int index() {
            return index;
        }

        /**
         * Возвращает - нужно ли блокировать объект
         *
         * @return - только у DENY - false
         */
        public boolean isNeedLock() {
            // Only DENY returns false, so a DENY result never adds the current user to the lock.
            return needLock;
        }
        //endregion

        @Override
        public String toString() {
            return name;
        }
    }

    /** Используется в классе RelativeRights */
    private enum RelativeDomain {
        /** Домен блокирующего пользователя содержит домен текущего */
        PARENT(0/* Это значение ЗНАЧИТ */, "Parent"),

        /** Тот же домен */
        SAME(1/* Это значение ЗНАЧИТ */, "Same"),

        /** Остальные случаи */
        CHILD(2/* Это значение ЗНАЧИТ */, "Child");

        //region Переменные
        /** Индекс, используется для строки таблицы доступа */
        private int index;

        /** Название */
        private String name;
        //endregion

        //region Constructors
        /**
         * Конструктор
         * 
         * @param index
         *     - ЗНАЧИМЫЙ ИНДЕКС, ВЫСТАВЛЯЙТЕ ПРАВИЛЬНО!
         * @param name
         *     - имя
         */
        RelativeDomain(int index, String name) {
            this.index = index;
            this.name  = name;
        }
        //endregion

        //region Public
        /**
         * @return ЗНАЧИМЫЙ ИНДЕКС!
         */
        public int index() {
            // PARENT 0, SAME 1 and CHILD 2 pick a pair of rows in the access table, because
            // RelativeRights multiplies this index by 2.
            return index;
        }
        //endregion

        @Override
        public String toString() {
            return name;
        }
    }

    /** Используется в классе RelativeRights */
    private enum RoleType {
        /** Суперпользователь */
        SUPERUSER(0/* Это значение ЗНАЧИТ */, "Superuser"),

        /** Пользователь с правом записи */
        EDITOR(1/* Это значение ЗНАЧИТ */, "Editor"),

        /** Только чтение */
        READER(-1/* Это значение ЗНАЧИТ */, "Reader");

        //region Переменные
        /** Индекс, используется для таблицы доступа */
        private int index;

        /** Название */
        private String name;
        //endregion

        //region Constructors
        /**
         * Конструктор
         * 
         * @param index
         *     - ЗНАЧИМЫЙ ИНДЕКС, ВЫСТАВЛЯЙТЕ ПРАВИЛЬНО!
         * @param name
         *     - имя
         */
        RoleType(int index, String name) {
            this.index = index;
            this.name  = name;
        }
        //endregion

        //region Public
        /**
         * @return ЗНАЧИМЫЙ ИНДЕКС!
         */
        public int index() {
            // SUPERUSER 0 and EDITOR 1 pick the row within a domain pair and also the column for
            // the current user. A READER current user gives column -1, and getAction then returns
            // Action.DEFAULT.
            return index;
        }
        //endregion

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Стратегия доступа<br>
     * Отображение что делать, если пользователь пытается редактировать что-то уже заблокированное
     * многомерный массив c 6-ю строчками и 2ями колонками
     * 
     * Строки - права блокирующего пользователя:
     * [ ( Parent, Superuser ) ( Parent, Editor ) ( Same, Superuser ) ( Same, Editor ) ( Child, Superuser ) ( Child,
     * Editor ) ]
     * Колонки - роль текущего пользователя: [ Superuser, Editor ]
     */
    public enum AccessPolicy {

        /* Редактирование **/
        EDIT( "Edit", new Action[][] { /* Parent, Superuser */{ Action.DENY, Action.DENY },
                /* Parent, Editor */ { Action.DENY, Action.DENY },
                /* Same, Superuser */ { Action.DENY, Action.DENY },
                /* Same, Editor */{ Action.NOTIFY, Action.DENY },
                /* Child, Superuser */ { Action.NOTIFY, Action.NOTIFY },
                /* Child, Editor */{ Action.NOTIFY, Action.NOTIFY }

        }),

        /* Ничего не делать всегда **/
        IGNORE_ALL( "IgnoreAll", new Action[][] {
                /* Parent, Superuser */{ Action.IGNORE, Action.IGNORE },
                /* Parent, Editor */ { Action.IGNORE, Action.IGNORE },
                /* Same, Superuser */ { Action.IGNORE, Action.IGNORE },
                /* Same, Editor */{ Action.IGNORE, Action.IGNORE },
                /* Child, Superuser */ { Action.IGNORE, Action.IGNORE },
                /* Child, Editor */{ Action.IGNORE, Action.IGNORE }

                });

        //region Переменные
        /** Название - для отладки **/
        private String name;

        /** Таблица доступов, доступ через getAccessTable **/
        private Action[][] accessTable;
        //endregion

        //region Constructors
        /**
         * Конструктор
         * 
         * @param name
         *     - название
         * @param accessTable
         *     - таблица доступа
         */
        AccessPolicy(String name, Action[][] accessTable) {
            this.name  = name;
            this.accessTable = accessTable;
        }
        //endregion

        //region Private
        /**
         * Возвращает таблицу доступа
         *
         * @return - многомерный массив c 6-ю строчками и 2ями колонками <br/>
         * 
         *         [ ( Parent, Superuser ) ( Parent, Editor ) ( Same, Superuser ) ( Same, Editor ) ( Child, Superuser ) (
         *         Child, Editor ) ]
         * 
         */
        Action[][] getAccessTable() {
            // Rows are indexed by RelativeRights.index() (0..5) and columns by the current user's
            // RoleType index (0..1). Every table needs exactly 6 rows of 2 actions, or getAction
            // throws ArrayIndexOutOfBoundsException. Example: EDIT[3][1] is a Same, Editor locker
            // against an editor, which gives DENY.
            return accessTable;
        }
        //endregion

        @Override
        public String toString() {
            return "AccessPolicy: name = [%s]".formatted(name);
        }
    }

    /**
     * Записи - ключ это тип объекта, значение это список блокировок объектов этого типа
     * вместе с заблокировавшими их пользователями
     */
    private static HashMap<Type, ArrayList<LockInfo>> locked = new HashMap<Type, ArrayList<LockInfo>>();

    /**
     * Проверяет, заблокирован ли заданный объект
     * 
     * @param value
     *     - объект для проверки на блокировку, должен иметь переопределённый метод getId()
     * @return
     *     - true - если объект с таким ID есть в списке блокировки и его блокирует хотя бы один пользователь
     */
    public static synchronized boolean isLocked(ILock value) {
        if(value == null) {
            throw new IllegalArgumentException("Locker.isLocked() Object is null");
        }

        boolean found = false;

        // Locks are keyed by the exact runtime class, so a subclass instance never matches a lock
        // taken through its parent class. Ids are compared only within that class.
        Type type = value.getClass();
        /* И ключом для хэшмапы выступает сам тип! **/
        if(locked.containsKey(type)) {
            /* Запишем блокировки в список блокировок **/
            ArrayList<LockInfo> list = locked.get(type);

            /* Пройдёмся по блокировкам и проверим, не совпали ли ИД блокировок **/
            for (LockInfo l : list) {
                /* Если заблокирован, то ок, ставим true **/
                if(l.object.getId().equals(value.getId()) && !l.users.isEmpty()) {
                    found = true;
                }
            }
        }

        return found;
    }

    /**
     * Возвращает список пользователей, заблокировавших заданный объект
     * 
     * @param value
     *     - объект для проверки на блоки
     * @return
     *     - коллекция пользователей, заблокировавших объект, если объект не заблокирован, то вернётся пустая коллекция
     */
    public static synchronized Collection<UserInfo> getLockingUsers(ILock value) {
        if(value == null) {
            throw new IllegalArgumentException("Locker.getLockingUsers() Object is null");
        }

        Collection<UserInfo> users = new ArrayList<>();

        Type type = value.getClass();

        /* И ключом для хэшмапы выступает сам тип! **/
        if(locked.containsKey(type)) {
            /* Запишем блокировки в список блокировок **/
            ArrayList<LockInfo> list = locked.get(type);

            /* Пройдёмся по блокировкам и проверим, не совпали ли ИД блокировок **/
            for (LockInfo l : list) {
                /* Если заблокирован, то возвращаем пользователей **/
                if(l.object.getId().equals(value.getId())) {
                    // A copy, so the callers read it outside the lock while others lock and unlock.
                    return new ArrayList<>(l.users);
                }
            }
        }

        // A fresh empty list is returned when nothing matches, so callers can use size() or
        // isEmpty() without a null check.
        return users;
    }

    /** Команда, выполняемая, если ничего не заблокировано */
    public interface OnAllUnlockedCommand {
        void command();
    }

    /** Команда, выполняемая, если что-то заблокировано */
    public interface OnSomethingLockedCommand {
        void command();
    }

    /**
     * Возвращает описание, кем заблокирован объект. Для передачи в поле с подсказкой
     * 
     * @param value
     *     - ILock объект
     * @param defaultText
     *     - описание, которое надо отобразить в случае, если объект не заблокирован
     * @return
     *     - описание блокировки или defaultText, если объект не заблокирован
     */
    public static String getDescription(ILock value, String defaultText) {
        if(isLocked(value)) {
            Collection<UserInfo> users = getLockingUsers(value);

            if(users.size() == 1) {
                // One locker gives a message with its login; any other count gives the count
                // message.
                return Msg.getMessage("locker.desc.one", users.iterator().next().getLogin());
            } else {
                return Msg.getMessage("locker.desc.multiple", users.size());
            }
        }

        return defaultText;
    }

    /**
     * Возвращает описание, кем заблокирована коллекция. Для передачи в поле с подсказкой
     * 
     * @param values
     *     - коллекция ILock объектов
     * @param defaultText
     *     - описание, которое надо отобразить в случае, если объекты не заблокированы
     * @return
     *     - описание блокировки или defaultText, если объекты не заблокированы
     * 
     */
    public static String getDescription(Collection<? extends ILock> values, String defaultText) {
        if(isLocked(values)) {
            int total = 0;

            for (ILock obj : values) {
                // Counts are summed per object, so one user holding three of the objects adds 3 to
                // total, not 1.
                total += getLockingUsers(obj).size();
            }

            if(total > 0) {
                return Msg.getMessage("locker.desc.collection", total);
            }
        }

        return defaultText;
    }

    /**
     * Позволяет задать иного поставщика текущего пользователя, по умолчанию используется CurrentUser::get
     * 
     * @param user
     *     - поставщик текущего пользователя
     */
    public static void setCurrentUserProvider(CurrentUserProvider user) {
        // The provider is called once here, so one that has no user yet is refused up front. A
        // null provider fails with NullPointerException before this check.
        if(user.get() == null) {
            throw new IllegalArgumentException("Current user is null");
        }

        currentUserProvider = user;
    }

    /**
     * Возвращает поставщика текущего пользователя
     * 
     * @return
     *     - поставщик текущего пользователя
     */
    public static CurrentUserProvider getCurrentUserProvider() {
        return currentUserProvider;
    }

    /**
     * Команда в случае блокировки
     */
    @Getter
    @Setter
    private static OnSomethingLockedCommand onSomethingLockedCommand = () -> GuiTools
            .showErrorNotification(Msg.getMessage("view.clients.locked"));

    /**
     * Выполняет действие onUnlockedCommand, если ни один объект не запрещён к редактированию
     *
     * @param tabManId
     *     - Модуль
     * @param onUnlockedCommand
     *     - Действие, которое выполнится, если итоговое действие не DENY
     * @param onLockedCommand
     *     - Действие, которое выполнится, если итоговое действие DENY
     * @param workLater
     *     - Коллекция объектов для проверки (без установки блокировки)
     */
    public static void doIfNotLocked(TabManId tabManId, OnAllUnlockedCommand onUnlockedCommand,
            OnSomethingLockedCommand onLockedCommand, Collection<? extends ILock> workLater) {
        // This is a check only: lockIfSuccess is false, so no lock is added. The EDIT policy
        // applies, and NOTIFY still runs onUnlockedCommand; only DENY runs onLockedCommand.
        Action action = tryLock(workLater, tabManId, false);

        if(action != Action.DENY) {
            LOG.debug("Executing OnAllUnlockedCommand");
            onUnlockedCommand.command();
        } else {
            LOG.debug("Executing OnSomethingLockedCommand");
            onLockedCommand.command();
        }
    }

    /**
     * Выполняет действие onUnlockedCommand, если ни один объект не запрещён к редактированию,
     * иначе выполняет команду onSomethingLockedCommand
     *
     * @param tabManId
     *     - Модуль
     * @param onUnlockedCommand
     *     - Действие, которое выполнится, если итоговое действие не DENY
     * @param workLater
     *     - Коллекция объектов для проверки (без установки блокировки)
     */
    public static void doIfNotLocked(TabManId tabManId, OnAllUnlockedCommand onUnlockedCommand,
            Collection<? extends ILock> workLater) {
        // This falls back to the shared onSomethingLockedCommand, which by default shows the
        // "view.clients.locked" error notification and can be replaced through its Lombok setter.
        Locker.doIfNotLocked(tabManId, onUnlockedCommand, onSomethingLockedCommand, workLater);
    }

    /** 
     * Проверяет по ID, является ли пользователь текущим
     *
     * @param mayBeCurrent
     *     - пользователь для проверки
     *
     * @return
     *     - true - если current
     */
    private static boolean isUserCurrent(UserInfo mayBeCurrent) {
        // Users are matched by id, not by identity, so a separate UserInfo for the same account
        // counts as current.
        String currentId = currentUserProvider.get().getId();
        boolean equals   = currentId.equals(mayBeCurrent.getId());
        LOG.debug("%s is current (id=%s)? %s", mayBeCurrent.getId(), currentId, equals);

        return equals;
    }

    /**
     *Пытается заблокировать объект для текущего пользователя<br>
     * <p>
     *Если объект уже заблокирован другими пользователями, для каждого из них по политике доступа
     *определяется действие и выбирается самое строгое. Если оно допускает блокировку и lockIfSuccess,
     *объект блокируется текущим пользователем.
     * <p>
     *В этом методе используется {@link Locker#getAction(UserInfo, TabManId, AccessPolicy, Intent, Intent)}
     *
     * @param object
     *     - объект для блокировки
     * @param tabManId
     *     - модуль, который хочет заблокировать этот тип объектов
     * @param lockIfSuccess
     *     - блокировать, если удалось
     * @param accessPolicy
     *     - применяемая стратегия доступа при блокировке
     * @param intent
     *     - намерение текущего пользователя
     * @return 
     *         Самое строгое действие (IGNORE, NOTIFY или DENY)
     * 
     * @throws IllegalArgumentException
     *     - если object равен null
     */
    public static synchronized Action tryLock(ILock object, TabManId tabManId, boolean lockIfSuccess, AccessPolicy accessPolicy,
            Intent intent) {
        if(object == null) {
            throw new IllegalArgumentException("Locking object is null");
        }

        try {
            //
            // Это значение будет возвращаться
            //
            Action strictestAction = Action.DEFAULT;

            //
            // Есть ли блокировка этого объекта?
            //
            LockInfo info              = getInfo(object);
            String   currentUserId     = currentUserProvider.get().getId();
            // Despite the name, this is true when anyone holds a lock on the object, including
            // other users.
            boolean  isCurrentUserLock = info != null;

            //
            // Объект заблокирован?
            //
            if(isCurrentUserLock) {
                LOG.debug("User [%s] trying to lock object [%s]", currentUserId, info.toString());

                //
                // Для всех пользователей, заблокировавших объект
                //
                for (UserInfo user : info.users) {
                    /* Заблокировал именно текущий пользователь и значит нет повода для беспокойства **/
                    if(isUserCurrent(user)) {
                        // The current user's own entry is skipped, so locking an object one
                        // already holds never yields NOTIFY or DENY by itself.
                        LOG.debug("Current user(%s) already locked this object(%s)", user.getId(), object.getId());
                    } else {
                        //
                        // Действие по отношению к этому пользователю
                        //
                        Action action = getAction(user, tabManId, accessPolicy, intent, info.intent);
                        LOG.debug("Action is [%s] for user [%s]", action.toString(), currentUserId);

                        /*
                         * Действия упорядочены по строгости (IGNORE, NOTIFY, DENY <- по возрастанию),
                         * оставляем самое строгое
                         **/
                        if(strictestAction.index() < action.index()) {
                            strictestAction = action;
                        }
                    }
                }

                LOG.debug("Final strictest action [%s]", strictestAction.toString());

                //
                // Можно ли выставить блокировку?
                //
                if(strictestAction.isNeedLock() && lockIfSuccess) {
                    // NOTIFY still locks, adding the current user alongside the other lockers;
                    // DENY leaves the lock untouched.
                    lock(object, intent);
                }

                // This returns early, so the DEFAULT at the end is reached only for an object
                // nobody holds.
                return strictestAction;
            } else {
                //
                // Объект никем не заблокирован
                //
                LOG.debug(
                        "User [%s] trying to lock not locked object. [id=%s, type=%s]", 
                        currentUserId, object.getId(), object.getClass().getSimpleName()
                );

                if(lockIfSuccess) {
                    // Nobody holds the object, so there is nothing to compare and the result is
                    // Action.DEFAULT.
                    lock(object, intent);
                }
            }
        } catch(Exception e) {
            LOG.error("[ERROR] EXCEPTION IN LOCKER:", e);

            // The exception is logged and then rethrown unchanged, so callers still see the
            // original one.
            throw e;
        }

        return Action.DEFAULT;
    }
    public static Action tryLock(ILock object, TabManId tabManId, boolean lockIfSuccess, AccessPolicy accessPolicy) {
        // Without an explicit intent the caller is treated as editing, so the Read/Read exemption
        // in getAction does not apply.
        return tryLock(object, tabManId, lockIfSuccess, accessPolicy, Intent.Edit);
    }

    /**
     * Пытается заблокировать объект с политикой доступа EDIT
     *
     * @param object
     *     - объект для блокировки
     * @param tabManId
     *     - модуль, который хочет заблокировать этот тип объектов
     * @param lockIfSuccess
     *     - блокировать, если удалось
     *
     * @return
     *     - самое строгое действие (IGNORE, NOTIFY или DENY)
     */
    public static Action tryLock(ILock object, TabManId tabManId, boolean lockIfSuccess) {
        // EDIT is the policy for every overload that does not pass one.
        return tryLock(object, tabManId, lockIfSuccess, AccessPolicy.EDIT);
    }

    /** 
     * Проверяет, заблокирован ли пользователем хотя бы один объект из коллекции
     */
    public static synchronized boolean isLockedByUser(Collection<? extends ILock> objects, UserInfo user) {
        // Ids are compared across every type in the map, unlike isLocked, which looks only at the
        // object's own class. An object of another class with the same id also matches.
        return locked.values().stream()
                .anyMatch(lockInfos ->
                                                         lockInfos.stream()
                                                         .anyMatch(lockInfo ->
                                                         lockInfo.users.stream()
                                                                         .anyMatch(u -> u.getId().equals(user.getId())) && 
                                                         objects.stream()
                                                                        .anyMatch(o -> o.getId().equals(lockInfo.object.getId()))
                                                         )
                             );
    }

    /**
      * Пытается заблокировать объект<br>
      * <p>В этом методе accessPolicy устанавливается на EDIT (значения по-умолчанию)
      *
      * @param object
      *     - объект для блокировки
      * @param tabManId
      *     - модуль, который хочет заблокировать этот тип объектов
      *
      * @return 
      *     Действие, которое надо произвести (IGNORE или NOTIFY или DENY)
      *
      * @throws IllegalArgumentException
      *     - если object равен null
      */
    public static Action tryLock(ILock object, TabManId tabManId) {
        return tryLock(object, tabManId, true);
    }

    /**
      * Пытается заблокировать объекты из заданной коллекции объектов<br>
      *
      * @param objects
      *     - коллекция объектов
      * @param tabManId
      *     - модуль, который хочет заблокировать этот тип объектов
      * @param lockIfSuccess
      *     - блокировать если удалось
      * 
      * @return 
      *    - возвращает самое строгое Action среди объектов,
      *         DEFAULT в том случае, если список пуст
      */
    public static Action tryLock(Collection<? extends ILock> objects, TabManId tabManId, boolean lockIfSuccess) {
        Action strictestAction = Action.DEFAULT;

        // Objects are checked and locked one by one. A DENY found for a later object does not
        // release locks already taken for earlier ones in this call. An empty collection returns
        // Action.DEFAULT.
        for (ILock object : objects) {
            Action action = tryLock(object, tabManId, lockIfSuccess);

            if(strictestAction.index() < action.index()) {
                strictestAction = action;
            }
        }

        return strictestAction;
    }

    /**
     *Пытается заблокировать объекты из заданной коллекции объектов<br>
     *В этом методе accessPolicy устанавливается на EDIT (значения по-умолчанию)
     *
     * @param objects
     *     - коллекция объектов
     * @param tabManId
     *     - модуль, который хочет заблокировать этот тип объектов
     * 
     * @return 
     *    - возвращает самое строгое Action среди объектов,
     *         DEFAULT в том случае, если список пуст
     */
    public static Action tryLock(Collection<? extends ILock> objects, TabManId tabManId) {
        return tryLock(objects, tabManId, true);
    }

    /**
     *Возвращает действие для текущего пользователя по отношению к пользователю,
     *уже заблокировавшему объект
     *<p>
     *Строка таблицы доступа берётся из прав блокирующего пользователя относительно текущего
     *(домен и роль, см. {@link RelativeRights#index()}), колонка - из роли текущего пользователя.
     *Если индекс отрицательный (роль Reader), возвращается действие по умолчанию.<br>
     * {@link RoleType}<br>
     * {@link RelativeDomain}<br>
     *<p>
     * Если оба пользователя только читают объект, возвращается действие по умолчанию.
     *
     * @param lockingUser
     *     - пользователь, заблокировавший объект
     * @param tabManId
     *     - модуль
     * @param accessPolicy
     *     - политика доступа
     * @param currentUserIntent
     *     - намерение текущего пользователя
     * @param otherUserIntent
     *     - намерение другого пользователя
     * 
     * @return
     *     - IGNORE, NOTIFY или DENY
     */
    private static Action getAction(UserInfo lockingUser, TabManId tabManId, AccessPolicy accessPolicy,
            Intent currentUserIntent, Intent otherUserIntent) {
        //@formatter:off
        Action action = Action.DEFAULT;

        /* Права блокирующего пользователя относительно текущего **/
        final RelativeRights rightsComparableUser = getRights(currentUserProvider.get(), lockingUser, tabManId);
        // The row comes from the locker's rights relative to the current user: domain index * 2 +
        // role index. A PARENT-domain (0) EDITOR (1) locker gives row 1; a CHILD (2) SUPERUSER (0)
        // locker gives row 4.
        final int userIndex = rightsComparableUser.index();
        // The column comes from the current user's own role, and READER gives -1.
        final int currentUserIndex = getRoleType(currentUserProvider.get(), tabManId).index();

        // Оба индекса допустимы
        if (userIndex >= 0 && currentUserIndex >= 0) {
            // A negative row or column leaves Action.DEFAULT. Example: a current SUPERUSER (column
            // 0) against a SAME-domain EDITOR locker (row 3) under EDIT gives NOTIFY.
            action = /* таблица доступа политики **/
                    accessPolicy.getAccessTable()
                        /* строка: права блокирующего пользователя **/
                        [userIndex]
                        /* колонка: роль текущего пользователя **/
                        [currentUserIndex];
        }

        // Оба пользователя только читают
        if (currentUserIntent == Intent.Read && otherUserIntent == Intent.Read) {
            // This runs after the table lookup, so even a DENY entry becomes Action.DEFAULT when
            // both sides only read. otherUserIntent is the intent stored with the lock, which is
            // that of the user who created it.
            action = Action.DEFAULT;
            LOG.debug("Both comparing users want only read object, allow it");
        }

        LOG.debug("getAction(%s, %s, %s): returned [%s] ( i = %d, j = %d )",
                lockingUser.getId(), accessPolicy.toString(), tabManId, action.toString(), userIndex, currentUserIndex
                );
        return action;
        //@formatter:on
    }

    /**
     * Права пользователя относительно другого: домен и роль
     */
    private static class RelativeRights {
        //region Переменные
        private RelativeDomain relativeDomain;

        private RoleType roleType;
        //endregion

        //region Constructors
        /**
         * Конструктор
         * @param relativeDomain
         *     - относительный домен
         * @param roleType
         *     - роль
         */
        RelativeRights(RelativeDomain relativeDomain, RoleType roleType) {
            this.relativeDomain = relativeDomain;
            this.roleType      = roleType;
        }
        //endregion

        //region Public
        /**
         * Индекс строки таблицы доступа
         * @return индекс домена * 2 плюс индекс роли
         */
        public int index() {
            // Example: a locker in the CHILD domain (2) with role EDITOR (1) gives row 2*2+1 = 5,
            // the last row. A READER (-1) in any domain gives -1, which getAction skips.
            return roleType.index() < 0 ? -1 : relativeDomain.index() * 2 + roleType.index();
        }
        //endregion

        @Override
        public String toString() {
            return "%s from %s domain".formatted(roleType.toString(), relativeDomain.toString());
        }
    }

    /** 
     * Намерение пользователя при блокировке объекта, влияет на то,
     * разрешён ли доступ другим пользователям
     */
    public enum Intent {
        Read,   // Просто смотрит, другим можно
        Edit    // Работает с ним, блокировка
    }

    private static class LockInfo {
        //region Переменные
        /** Список пользователей, заблокировавших объект **/
        private ArrayList<UserInfo> users;

        /** Заблокированный объект **/
        private ILock object;

        /** Показывает намерения пользователя */
        private Intent intent;
        //endregion

        //region Constructors
        /** Конструктор с готовым списком пользователей **/
        LockInfo(ILock object, ArrayList<UserInfo> users) {
            this.object = object;
            this.users  = users;
        }

        /** Конструктор с пустым списком пользователей **/
        LockInfo(ILock object) {
            this.object = object;
            this.users  = new ArrayList<>();
        }

        /** Конструктор с одним пользователем и намерением Edit **/
        LockInfo(ILock object, UserInfo user) {
            // Locks created through this constructor default to the Edit intent.
            this(object, user, Intent.Edit);

        }

        /** Конструктор с одним пользователем и намерением **/
        LockInfo(ILock object, UserInfo user, Intent intent) {
            this(object);
            this.intent = intent;
            // Only this constructor sets intent; the two constructors that take no user leave it
            // null.
            this.users.add(user);
        }
        //endregion

        //region Public
        @Override
        public String toString() {
            return "OBJECT %s(ID=%s) OWNED BY %s"
                    .formatted(
                            object.getClass().getSimpleName(), object.getId(),
                            users.size() == 1 ? users.iterator().next()
                                    .getLogin() : users.size() + " USERS"
                    );
        }
        //endregion
    }

    /**
     * Возвращает домен блокирующего пользователя относительно домена текущего
     *
     * @param currentUser
     *     - текущий пользователь
     * @param lockingUser
     *      - блокирующий пользователь
     *
     * @return
     *     * SAME, если домены совпадают
     *     * PARENT, если lockingUser содержит домен currentUser
     *     * CHILD в остальных случаях
     */
    private static RelativeDomain getRelativeDomain(UserInfo currentUser, UserInfo lockingUser) {
        String currentUserDomain = currentUser.getDomainsStr();
        String lockingUserDomain = lockingUser.getDomainsStr();

        RelativeDomain relativeDomain;

        /* Домены совпадают **/
        if (currentUserDomain.equals(lockingUserDomain)) {
            // Equality is tested first, so identical domain strings give SAME even where the
            // containment check would also hold.
            relativeDomain = RelativeDomain.SAME;
        }

        /* Блокирующий пользователь содержит домен текущего **/
        else if (lockingUser.isContainsDomain(currentUserDomain)) {
            // PARENT means the locker's domains include the current user's domain string. CHILD
            // covers every other case, including unrelated domains.
            relativeDomain = RelativeDomain.PARENT;
        }

        /* Остальные случаи **/
        else {
            relativeDomain = RelativeDomain.CHILD;
        }

        LOG.debug("getRelativeDomain() returned [%s]", relativeDomain.toString());

        return relativeDomain;
    }

    /**
     * Возвращает роль пользователя в модуле
     * 
     * @param relativeTo
     *     - пользователь
     * @param tabManId
     *     - модуль
     * 
     * @return
     *     - роль пользователя
     */
    private static RoleType getRoleType(UserInfo relativeTo, TabManId tabManId) {
        /* Роль пользователя **/
        RoleType roleType;

        // Админ
        if(relativeTo.isSuperuser()) {
            // Superuser is checked first and wins over module write rights; isWrite is asked only
            // for other users.
            roleType = RoleType.SUPERUSER;
        }
        // Любой, имеющий право на запись
        else if(relativeTo.isWrite(tabManId)) {
            roleType = RoleType.EDITOR;
        }
        // Все остальные
        else {
            roleType = RoleType.READER;
        }

        LOG.debug("getRoleType() returned [%s]", roleType.toString());
        return roleType;
    }

    /**
     * Возвращает права блокирующего пользователя относительно текущего
     * 
     * @param currentUser
     *     - текущий пользователь
     * @param lockingUser
     *     - пользователь, заблокировавший объект
     * @param tabManId
     *     - модуль
     * @return
     *     - права пользователя
     */
    private static RelativeRights getRights(UserInfo currentUser, UserInfo lockingUser, TabManId tabManId) {
        /* Домен блокирующего относительно текущего **/
        RelativeDomain relativeDomain = getRelativeDomain(currentUser, lockingUser);

        /* Роль блокирующего пользователя **/
        RoleType roleType = getRoleType(lockingUser, tabManId);
        // The domain is relative to the current user, but the role is the locker's own. The
        // current user's role is computed separately in getAction.
        RelativeRights rights = new RelativeRights(relativeDomain, roleType);

        LOG.debug("getRights() returned [%s]", rights.toString());

        return rights;
    }

    /**
     * Блокирует объект текущим пользователем. Используйте tryLock
     * 
     * @param obj
     *     - объект для блокировки
     * @param intent
     *     - намерение пользователя
     * 
     * @throws IllegalArgumentException
     *     - если obj равен null
     */
    private static void lock(ILock obj, Intent intent) {
        if(obj == null) {
            throw new IllegalArgumentException("Locking object is null");
        }

        Type type = obj.getClass();

        ArrayList<LockInfo> list = locked.get(type);
        UserInfo current = currentUserProvider.get();

        /* Если такой тип объекта не лочился, то создастся новый список **/
        if(list == null) {
            list = new ArrayList<>();
            // The per-type list is created on first lock. unlock and the per-user unlock methods
            // leave the key in place even when its list empties.
            locked.put(type, list);
        } else {
            /* Иначе проверим, не заблокирован ли уже нужный объект **/
            for (LockInfo info : list) {
                // The current user is added to this entry only if not already listed, so a user
                // appears at most once in its list.
                boolean isUserAlreadyLockedThisObject = info.users.stream()
                                                                .anyMatch(u -> u.getId().equals(current.getId()));

                /* Объект могут блокировать несколько пользователей - добавляем текущего **/
                if(info.object.getId().equals(obj.getId())) {
                    if(!isUserAlreadyLockedThisObject) {
                        // The lock keeps the intent of the user who created it; the added user's
                        // intent is not stored.
                        info.users.add(current);
                        LOG.debug("Locked [%s], type [%s]", info.toString(), type.getTypeName());
                    }

                    return;
                }
            }
        }

        /* Иначе - создаётся новая блокировка с текущим пользователем **/
        LockInfo info = new LockInfo(obj, current, intent);
        LOG.debug("lock() locked [%s], type [%s]", info.toString(), type);
        list.add(info);
    }

    /**
     *Получить объекты, которые заблокировал пользователь
     *
     * @param user
     *     - пользователь
     * @return
     *     - коллекция заблокированных пользователем объектов
     */
    private static Collection<ILock> findObjects(UserInfo user) {

        ArrayList<ILock> objects = new ArrayList<ILock>();

        // Перебираем каждый из списков
        for (Map.Entry<Type, ArrayList<LockInfo>> entry : locked.entrySet()) {

            // Перебираем каждый из блоков
            for (LockInfo l : entry.getValue()) {

                /* Объект блокировки, если среди её пользователей есть искомый **/
                List<ILock> locks = l.users
                        .stream()
                        .filter(luser -> luser.getId().equals(user.getId())).map(luser -> l.object)
                        .collect(Collectors.toList());
                objects.addAll(locks);
            }
        }

        return objects;
    }

    /**
     *Возвращает блокировку, в которой указаны заблокировавшие пользователи
     * и объект, который хотели заблокировать.
     *
     * @param object
     *     - объект, чья блокировка требуется
     * @return
     *     - блокировка, если она есть, null если нет
     */
    private static LockInfo getInfo(ILock object) {
        LOG.debug("getInfo( %s( type = [%s]) )", object.getId(), object.getClass().getSimpleName());

        if(locked.containsKey(object.getClass())) {
            for (LockInfo info : locked.get(object.getClass())) {
                if(info.object.getId().equals(object.getId())) {
                    LOG.debug("getInfo() returned [%s]", info.toString());

                    return info;
                }
            }
        }

        return null;
    }

    /**
     *Снимает блокировку объекта текущим пользователем
     * <p>
     * Если объект больше никем не заблокирован, блокировка удаляется.
     *
     * @param obj
     *     - объект
     * 
     * @throws IllegalArgumentException
     *     - если obj равен null
     */
    public static synchronized void unlock(ILock obj) {
        if(obj == null) {
            throw new IllegalArgumentException("Unlocking object is null");
        }

        // The emptied lock is removed after the loop, because removing from the list while
        // iterating over it would throw ConcurrentModificationException.
        LockInfo needRemove = null;

        Type type = obj.getClass();

        // Объекты такого типа не блокировались
        if(!locked.containsKey(type)) {
            // When nothing of this class was ever locked, the method returns without error.
            return;
        }

        // Ищем блокировку объекта
        for (LockInfo l : locked.get(type)) {
            // Это наш блок?
            if(l.object.getId().equals(obj.getId())) {
                // Ищем текущего пользователя среди блокирующих
                UserInfo userToRemove = null;
                for (UserInfo updatedUser : l.users) {
                    if(currentUserProvider.get().getId().equals(updatedUser.getId())) {
                        userToRemove = updatedUser;
                    }
                }

                // If the current user is not among the lockers, userToRemove stays null and
                // remove(null) changes nothing.
                l.users.remove(userToRemove);
                LOG.debug("Unlock %s from %s", currentUserProvider.get().getLogin(), l.object.getId());

                // Если больше никто не блокирует
                if(l.users.isEmpty()) {
                    needRemove = l;
                }
            }
        }

        if(needRemove != null) {
            locked.get(type).remove(needRemove);
        }
    }

    /**
     * Снимает блокировки текущего пользователя со всех объектов заданного типа
     * <p>
     * Блокировки, которые больше никем не удерживаются, удаляются.
     *
     * @param type
     *     - тип объекта
     *
     * @return
     *     - true если объекты такого типа блокировались, false если нет
     */
    public static synchronized boolean unlockAllWithTypeFromCurrentUser(Type type) {
        String userId = currentUserProvider.get().getId();
        LOG.debug("Unlock type %s from user %s", type.getTypeName(), userId);

        if(locked.containsKey(type)) {
            // First this user is dropped from every lock of the type, then locks left with no
            // users are deleted; other users' holds stay.
            locked.get(type).forEach(lockInfo ->
            lockInfo.users.removeIf(userInfo -> userInfo.getId().equals(userId)) // remove this
            );

            locked.get(type).removeIf(info -> info.users.isEmpty()); // and clear empty

            // true means only that the type has a key in the map, even if the current user held
            // nothing of it.
            return true;
        }

        return false;
    }

    /**
     *Очищает все блокировки текущего пользователя
     */
    public static synchronized void unlockAllForCurrentUser() {
        // This applies the same removal as the per-type method to every type, and the type keys
        // stay in the map.
        String userId = currentUserProvider.get().getId();
        LOG.debug("Unlocking all objects locked by user: %s", userId);

        // Перебираем блокировки всех типов
        for (ArrayList<LockInfo> locks : locked.values()) {
            // remove this user from users_in_lock
            locks.forEach(lockInfo ->  lockInfo.users.removeIf(userInfo -> userInfo.getId().equals(userId)));

            // and clear empty
            locks.removeIf(info -> info.users.isEmpty());
        }
    }

    /**
     * Проверить коллекцию на блокировки
     * 
     * @param objects
     *     - коллекция объектов
     * @return
     *     - true, если хотя бы один элемент коллекции заблокирован
     */
    public static boolean isLocked(Collection<? extends ILock> objects) {
        // The loop stops at the first locked element, and an empty collection returns false.
        for (ILock obj : objects) {
            if(isLocked(obj)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Снимает все блокировки всех пользователей
     */
    public static synchronized void unlockAll() {
        // This drops every user's locks, not only the current user's, together with the type keys.
        locked.clear();
    }
}
