/*
 * Builds an Authenticator in onCreate, which Android calls before onBind, and returns that
 * authenticator's binder to each client that binds.
 */
package com.lantevio.bestbefore.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.Authenticator;

public class AuthenticatorService extends Service
{
    public Authenticator m_authenticator;

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_authenticator.getIBinder();
    }

    @Override
    public void onCreate()
    {
        m_authenticator = new Authenticator(this);
    }
}
