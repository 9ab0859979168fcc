package com.mylhyl.acp;

import java.util.List;

/**
 * Stand-in for the Acp permission library's listener (not served).
 */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
