package ru.garvara.calendar.db;

import android.util.Pair;

import java.util.List;

import ru.garvara.calendar.entities.EntitiesBatch;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;

/**
 * Интерфейс Dao для взаимодействия с базой данных.
 * Идеологически интерфейс можно разделить на три категории методов:
 * для работы с собственно таблицами с данными,
 * для работы с UID'ами,
 * для работы с журналом
 * <p>
 * Для блочной вставки данных предусмотрен
 * метод {@link #applyEntitiesBatch(EntitiesBatch)}
 */
public interface GoalDao {

    /**
     * Версия базы данных, с которой работает этот Dao
     */
    int getVersion();

    /**
     * Флаг, указывающий, поддерживаются ли журнальные логи
     */
    boolean areJournalLogsSupported();

    /**
     * Закрытие бд
     */
    void close();

    //===================================== UID =====================================

    /**
     * Получение списка всех пар локальный идентификатор-UID в бд
     */
    List<Pair<Long, Uid>> getUidLocalIdPairs();

    /**
     * The insert methods take originalId as a plain long, so an absent original id is marked by
     * this value of -1 rather than null. Being declared in an interface, it is implicitly public
     * as well as static final.
     */
    static final int NO_ORIGINAL_ID = -1;

    /**
     * Захват записей без владельца под текущий аккаунт
     */
    void grabUnownedEntities(String deviceId, String accountName);

    //===================================== JournalLogs =====================================

    /**
     * Получение всех журнальных логов для бд, сформированной под данным аккаунтом.
     *
     * @param account аккаунт
     * @return список журнальных логов
     */
    List<JournalLog> getJournalLogs(String account);

    /**
     * Включить или отключить запись журнальных логов.
     *
     * @param enable true для включения журнала, false для отключения
     */
    void setJournalLogEnabled(boolean enable);

    /**
     * Вставка журнального лога.
     *
     * @param journalLog журнальный лог
     * @return id добавленного лога
     */
    long insertJournalLog(JournalLog journalLog);

    //===================================== Goal =====================================

    /**
     * Получение всех целей для предоставленного аккаунта.
     *
     * @param account аккаунт
     * @return список целей
     */
    List<Goal> getGoalsForAccount(String account);


    /**
     * Получение цели по ее id
     */
    Goal getGoalById(long id);

    /**
     * Добавление новой цели или дублирование
     */
    long insertGoal(Goal newGoal, long originalId, String deviceId, String account);

    /**
     * Обновление данных цели
     */
    int updateGoal(Goal updatedGoal);

    /**
     * Обновление списка целей
     */
    int updateGoals(List<Goal> goals);

    /**
     * Удаление цели
     */
    int deleteGoal(Goal goal);

    /**
     * Удаление списка целей
     */
    int deleteGoals(List<Goal> goals);

    //===================================== SubGoal =====================================

    /**
     * Получение всех подцелей для бд, сформированной под данным аккаунтом.
     */
    List<SubGoal> getSubGoals(String account);

    /**
     * Получение списка подцелей данной цели.
     */
    List<SubGoal> getSubGoalsByGoal(Goal goal);

    /**
     * Добавление новой подцели или дублирование
     */
    long insertSubGoal(SubGoal newSubGoal, long originalId, String deviceId, String account);

    /**
     * Обновление данных подцели
     */
    int updateSubGoal(SubGoal updatedSubGoal);

    /**
     * Обновление списка подцелей
     */
    int updateSubGoals(List<SubGoal> subGoals);

    /**
     * Удаление данных подцели
     */
    int deleteSubGoal(SubGoal subGoal);

    /**
     * Удаление множества подцелей
     */
    int deleteSubGoals(List<SubGoal> subGoals);

    //===================================== Reminder =====================================

    /**
     * Получение всех напоминаний для бд, сформированной под данным аккаунтом.
     */
    List<Reminder> getReminders(String account);

    /**
     * Получение списка напоминаний для данной цели
     */
    List<Reminder> getRemindersByGoal(Goal goal);

    /**
     * Добавление новой или дублирование старой напоминалки
     */
    long insertReminder(Reminder newReminder, long originalId, String deviceId, String account);

    /**
     * Обновление напоминалки
     */
    int updateReminder(Reminder newReminder);

    /**
     * Обновление множества напоминалок
     */
    int updateReminders(List<Reminder> newReminders);

    /**
     * Удаление напоминалки
     */
    int deleteReminder(Reminder reminder);

    /**
     * Удаление списка напоминалок
     */
    int deleteReminders(List<Reminder> reminders);

    //===================================== Image =====================================

    List<ImageDescriptor> getImageDescriptorsByGoal(Goal owner);

    /**
     * Добавляет новую фотографию к владельцу.
     *
     * @param originalId оригинальный ID
     */
    long insertImageDescriptor(ImageDescriptor goalImageDescriptor,
                               long originalId, String deviceId, String account);

    /**
     * Получение всех дескрипторов для бд, сформированной под данным аккаунтом.
     *
     * @param account аккаунт
     * @return список дескрипторов
     */
    List<ImageDescriptor> getImageDescriptors(String account);

    //===================================== Video =====================================

    /**
     * Получение списка видео-дескрипторов для цели
     *
     * @param owner цель
     */
    List<VideoDescriptor> getVideoDescriptorsByGoal(Goal owner);

    /**
     * Добавление нового видео
     */
    long insertVideoDescriptor(VideoDescriptor goalVideoDescriptor,
                            long originalId, String deviceId, String account);

    /**
     * Получение всех дескрипторов для бд, сформированной под данным аккаунтом.
     *
     * @param account аккаунт
     * @return список дескрипторов
     */
    List<VideoDescriptor> getVideoDescriptors(String account);


    //===================================== Batch-обновления =====================================

    /**
     * Добавляет пачку сущностей к бд под определенным аккаунтом.
     *
     * @param entitiesBatch блок сущностей.
     */
    void applyEntitiesBatch(EntitiesBatch entitiesBatch);
}
