package ru.garvara.calendar.analytics;

import android.content.Context;

/**
 * Обёртка над аналитическим сервисом, на который идет отправка данных
 */
public interface ITrackerWrapper
{

    /**
     * Точка, с которой начинается работа аналитики
     * @param context Контекст приложения
     */
    void onApplicationStart(Context context);

    /**
     * Точка, с которой заканчивается работа аналитики
     * @param context Контекст приложения
     */
    void onApplicationStop(Context context);

}
