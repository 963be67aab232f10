// Stand-in for Huawei Mobile Services, not the real service: why a connection failed. The
// stand-in's client always connects, so it makes none.
package com.huawei.hms.api;

public class ConnectionResult {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
