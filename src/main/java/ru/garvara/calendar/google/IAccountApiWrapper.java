/*
 * Abstracts reading the connected account's name behind a replaceable interface.
 */
package ru.garvara.calendar.google;

public interface IAccountApiWrapper {
  String getAccountName();
}
