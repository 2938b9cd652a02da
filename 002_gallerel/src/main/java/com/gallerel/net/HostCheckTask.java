/*
 * Runnable that probes a URL with HttpHelper.connectToSocket and hands the notifier either that
 * URL or the same path on the other base URL. When it switches base URLs, it records the switch in
 * HttpHelper.nowDiamond.
 */
package com.gallerel.net;

/**
 * 网络监测操作类；
 */
class HostCheckTask implements Runnable {


    final String murl;

    final CheckUrlNotifier notifier;

    final String dia;

    final String spDia;

    HostCheckTask(String murl, CheckUrlNotifier notifier, String dia, String spDia) {
        this.murl = murl;
        this.notifier = notifier;
        this.dia = dia;
        this.spDia = spDia;
    }

    @Override
    public void run() {

        boolean checkStatus = HttpHelper.connectToSocket(murl);

        if (checkStatus) {
            notifier.onCall(murl);
        } else {
            // Example: a murl that is dia followed by a path becomes spDia followed by that same
            // path; a URL that matches neither prefix gets no callback.
            if (murl.startsWith(dia)) {
                HttpHelper.nowDiamond = spDia;
                String newdia = spDia + murl.substring(dia.length());
                notifier.onCall(newdia);
            } else if (murl.startsWith(spDia)) {
                HttpHelper.nowDiamond = dia;
                String newdia = dia + murl.substring(spDia.length());
                notifier.onCall(newdia);
            }
        }
    }
}
