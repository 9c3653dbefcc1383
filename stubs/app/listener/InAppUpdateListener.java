// Stand-in for the maker's services SDK (not served anywhere): callback of the in-app update check.
package app.listener;

public interface InAppUpdateListener {
    void onUpdateNotAvailable();

    void onUpdateAvailable();
}
