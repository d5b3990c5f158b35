// Stand-in for the Getui push SDK: no push service; keeps the client id and bound alias in memory,
// for one install (an app started anew gets a new client id and no alias).
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context app;
    private String clientId;
    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            clientId = UUID.randomUUID().toString().replace("-", "");
            alias = null;
        }
    }

    /** Accepted once initialised in this install and the alias is not empty. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (app != context.getApplicationContext() || alias == null || alias.isEmpty()) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    /** Accepted once initialised in this install and the alias is the bound one. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (app != context.getApplicationContext() || alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    /** Stand-in only: the alias the push service holds for this install now, or null. */
    public synchronized String boundAlias() {
        return alias;
    }
}
