package com.altarex.comet.comm.params;

import com.altarex.comet.CometGame;

public class CometGenericParams {

    public int av; //app version, aka runtimeManager.getAppVersion()
    public String os; //app store type name
    public String dev; //device id from prefsManager
    public String gaid; //games api player id, empty if absent

    /**
     * A null dev, os or gaid becomes an empty string, so these fields never hold null; av is
     * stored as is.
     */
    private CometGenericParams(int av, String dev, String os, String gaid) {
        this.av = av;
        this.dev = dev != null ? dev : "";
        this.os = os != null ? os : "";
        this.gaid = gaid != null ? gaid : "";
    }

    /**
     * Arguments follow the private constructor's order (av, dev, os, gaid), which differs from the
     * field order.
     */
    public CometGenericParams(CometGame game) {
        this(
                game.runtimeManager.getAppVersion(),
                game.prefsManager.getDevId(),
                game.runtimeManager.getAppStoreType().name(),
                game.prefsManager.getGamesApiPlayerId()
        );
    }
}
