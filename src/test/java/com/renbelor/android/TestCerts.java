/*
 * Builds PackageInfo entries for tests and signs them by decoding a Base64 certificate into a
 * platform Signature, which Robolectric's package manager then reports for that package.
 */
package com.renbelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.util.Base64;

/**
 * The host's packages: two self-signed certificates to sign them with.
 */
public final class TestCerts {

    /**
     * Base64 text that sign decodes into signature bytes; ONE and TWO are different strings and so
     * give different signatures.
     */
    public static final String ONE = "MIIBMzCB26ADAgECAgh2rOr45rSD6jAKBggqhkjOPQQDAjAOMQwwCgYDVQQDEwNvbmUwIBcNMjYxMjE2MDQ0NzU1WhgPMjEyNjExMjIwNDQ3NTVaMA4xDDAKBgNVBAMTA29uZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABEJjQlVp43EsHQB3d9xFe1fV407aWRD18Q4c01lEXY46WgzlssWCVPn8C7aERXmkVyocuKAmWpiuA6EzbLzKipqjITAfMB0GA1UdDgQWBBSDbgpISoGqaSXBiKhE3FZqPICpFDAKBggqhkjOPQQDAgNHADBEAiAaH58DLqH6ytCKXclE0ic/vrh2lO5xVeOvys5R+6PK9AIgYG1xUNDhwBPvE8uaqtSkKjEjhWTKhvFDGCCrH3JSuUE=";
    public static final String TWO = "MIIBNDCB26ADAgECAggfQsbumrwe5jAKBggqhkjOPQQDAjAOMQwwCgYDVQQDEwN0d28wIBcNMjYxMjE2MDQ0NzU2WhgPMjEyNjExMjIwNDQ3NTZaMA4xDDAKBgNVBAMTA3R3bzBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKCBA0ATyFp7F0unb+QGrjDIYhT31qqQk+eQcAKMiDfCQkzLZ7QEoTSn3AkPFTmBPDbAe2jjBI8phcW4h75cwjKjITAfMB0GA1UdDgQWBBRFiksRErHSAVevNFKKoPQ9sAwPLjAKBggqhkjOPQQDAgNIADBFAiEA2nRw7nOqZ7sm3Gy6Kby+HLBjaeHomSmhIIp9UXRLXG8CIG2g1aFKrPrj5AibbwWvg9xMEBdTJOZvnatNc4HAI/4R";

    private TestCerts() {}

    public static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Filled in so that code reading info.applicationInfo never meets null and finds the same
        // package name.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    public static PackageInfo sign(PackageInfo info, String cert) {
        // java.util.Base64's basic decoder rejects line breaks, so each certificate must stay on
        // one line.
        Signature signature = new Signature(Base64.getDecoder().decode(cert));
        // Both the older signatures array and signingInfo carry the same signature, so code
        // reading either one sees it.
        info.signatures = new Signature[]{signature};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(info.signatures);
        // The same object is changed and returned, which lets calls be nested as in RenamedApp.
        return info;
    }
}
