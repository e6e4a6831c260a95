package com.google.android.gms.common.api;

import android.os.Bundle;

/**
 * Stand-in for the API client's connection callbacks: connected, suspended.
 */
public interface p {
    void a(Bundle connectionHint);

    void a(int cause);
}
