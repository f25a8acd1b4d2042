/*
 * Adapts the Google Plus account API to IAccountApiWrapper, reading the account name through the
 * GoogleApiClient passed at construction.
 */
package ru.garvara.calendar.google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public final class AccountApiWrapperImpl implements IAccountApiWrapper {

  private final GoogleApiClient mGoogleApiClient;

  public AccountApiWrapperImpl(GoogleApiClient googleApiClient) {
    mGoogleApiClient = googleApiClient;
  }

  @Override
  public String getAccountName() {
    return Plus.AccountApi.getAccountName(mGoogleApiClient);
  }

}
