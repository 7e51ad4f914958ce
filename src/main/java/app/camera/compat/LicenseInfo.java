package app.camera.compat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents the license information for a library or dependency.
 *
 * This class encapsulates the details of a software license associated with a dependency or library.
 * It includes the name of the license, a URL where more details about the license can be found,
 * and a notice associated with the license.
 *
 * @property name The name of the license.
 * @property url The URL where detailed information about the license can be found.
 * @property notice Notice or additional information about the license.
 */
public final class LicenseInfo {
    private final String name;
    private final String url;
    private final String notice;

    public LicenseInfo(String name, String url, String notice) {
        this.name = name;
        this.url = url;
        this.notice = notice;
    }

    public final String getName() {
        return name;
    }

    public final String getNotice() {
        return notice;
    }

    /**
     * Two instances are equal only when name, url and notice all match; Intrinsics.areEqual treats
     * two nulls as equal, so null fields compare without throwing.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LicenseInfo) {
                LicenseInfo other = (LicenseInfo) obj;
                if (Intrinsics.areEqual(name, other.name)
                        && Intrinsics.areEqual(url, other.url)
                        && Intrinsics.areEqual(notice, other.notice)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with a null field counting as 0: ((h(name) * 31) +
        // h(url)) * 31 + h(notice). With all fields null the result is 0.
        int result = (name != null ? name.hashCode() : 0) * 31;
        result = (result + (url != null ? url.hashCode() : 0)) * 31;
        return result + (notice != null ? notice.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LicenseInfo(name=" + name + ", url=" + url + ", notice=" + notice + ")";
    }
}
