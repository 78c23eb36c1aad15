package caltadex.app;

interface IOnETHBlanceGetListener {
    void onETHBlanceGetError();

    void onETHBlanceGetSuccess(String balance);
}
