package ru.garvara.calendar.analytics;

/**
 * Плагин аналитики
 */
public interface IAnalyticsPlugin
{
}
