/*
 * Keeps one process-wide Decodeinfo record, fills it in on each report call, and posts it to
 * "decodeinfos/insert" on upload. init must run first, because it creates the record; calling init
 * again starts a fresh record. Each report overwrites the latest raw values and adds to running
 * counters: a pair split on whether U parses to zero, and two histograms that bucket the parsed Y
 * and Z. upload sends the record as it stands on an io thread, and its callbacks, observed on the
 * main thread, ignore the result.
 */
package com.priberio.decode.utils;

import com.priberio.decode.network.pojo.Decodeinfo;
import com.priberio.lib.net.NetClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.observer.ResponseObserver;
import com.priberio.lib.net.environment.NetEnvironment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DecodeInfoReporter {

    private static final String TAG = DecodeInfoReporter.class.getSimpleName();

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes the creation happen once, across threads.
     */
    private static class SingletonHolder {
        public static DecodeInfoReporter INSTANCE = new DecodeInfoReporter();
    }

    public static DecodeInfoReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Decodeinfo decodeInfo;

    private DecodeInfoReporter() {
    }

    public void init() {
        decodeInfo = new Decodeinfo();
    }

    /**
     * Synchronized, so concurrent reports cannot interleave and lose counter increments.
     */
    public synchronized void report(String S, String T, String U, String Y, String Z, String V, String W, String X, int AA) {
        decodeInfo.S = S;
        decodeInfo.T = T;
        // Null or empty becomes -1. A non-numeric value throws NumberFormatException after S and T
        // were already written, but before any counter changes.
        decodeInfo.U = (U == null || U.length() == 0) ? -1 : Integer.parseInt(U);
        decodeInfo.V=V;
        decodeInfo.W=W;
        decodeInfo.X=X;
        decodeInfo.aa=AA;
        // Y and Z are parsed before any counter is incremented, so a bad Z value also leaves every
        // counter unchanged.
        int y = (Y == null || Y.length() == 0) ? -1 : Integer.parseInt(Y);
        int z = (Z == null || Z.length() == 0) ? -1 : Integer.parseInt(Z);
        decodeInfo.Y = y;
        decodeInfo.Z = z;
        // A missing U (-1) counts toward ac, not ab.
        if (decodeInfo.U == 0) {
            decodeInfo.ab++;
        } else {
            decodeInfo.ac++;
        }
        // Upper bounds are inclusive: one bucket up to 50, then 50–80, then steps of 10 up to 200,
        // then steps of 20 up to 300, then everything above. For example, y=95 goes to B, y=-1 to
        // y, and y=301 to R.
        if (y <= 50) {
            decodeInfo.y++;
        } else if (y > 50 && y <= 80) {
            decodeInfo.z++;
        } else if (y > 80 && y <= 90) {
            decodeInfo.A++;
        } else if (y > 90 && y <= 100) {
            decodeInfo.B++;
        } else if (y > 100 && y <= 110) {
            decodeInfo.C++;
        } else if (y > 110 && y <= 120) {
            decodeInfo.D++;
        } else if (y > 120 && y <= 130) {
            decodeInfo.E++;
        } else if (y > 130 && y <= 140) {
            decodeInfo.F++;
        } else if (y > 140 && y <= 150) {
            decodeInfo.G++;
        } else if (y > 150 && y <= 160) {
            decodeInfo.H++;
        } else if (y > 160 && y <= 170) {
            decodeInfo.I++;
        } else if (y > 170 && y <= 180) {
            decodeInfo.J++;
        } else if (y > 180 && y <= 190) {
            decodeInfo.K++;
        } else if (y > 190 && y <= 200) {
            decodeInfo.L++;
        } else if (y > 200 && y <= 220) {
            decodeInfo.M++;
        } else if (y > 220 && y <= 240) {
            decodeInfo.N++;
        } else if (y > 240 && y <= 260) {
            decodeInfo.O++;
        } else if (y > 260 && y <= 280) {
            decodeInfo.P++;
        } else if (y > 280 && y <= 300) {
            decodeInfo.Q++;
        } else if (y > 300) {
            decodeInfo.R++;
        }
        // Same buckets as Y up to 300, then steps of 50 up to 500. For example, z=450 goes to v
        // and z=505 to x.
        if (z <= 50) {
            decodeInfo.a++;
        } else if (z > 50 && z <= 80) {
            decodeInfo.b++;
        } else if (z > 80 && z <= 90) {
            decodeInfo.c++;
        } else if (z > 90 && z <= 100) {
            decodeInfo.d++;
        } else if (z > 100 && z <= 110) {
            decodeInfo.e++;
        } else if (z > 110 && z <= 120) {
            decodeInfo.f++;
        } else if (z > 120 && z <= 130) {
            decodeInfo.g++;
        } else if (z > 130 && z <= 140) {
            decodeInfo.h++;
        } else if (z > 140 && z <= 150) {
            decodeInfo.i++;
        } else if (z > 150 && z <= 160) {
            decodeInfo.j++;
        } else if (z > 160 && z <= 170) {
            decodeInfo.k++;
        } else if (z > 170 && z <= 180) {
            decodeInfo.l++;
        } else if (z > 180 && z <= 190) {
            decodeInfo.m++;
        } else if (z > 190 && z <= 200) {
            decodeInfo.n++;
        } else if (z > 200 && z <= 220) {
            decodeInfo.o++;
        } else if (z > 220 && z <= 240) {
            decodeInfo.p++;
        } else if (z > 240 && z <= 260) {
            decodeInfo.q++;
        } else if (z > 260 && z <= 280) {
            decodeInfo.r++;
        } else if (z > 280 && z <= 300) {
            decodeInfo.s++;
        } else if (z > 300 && z <= 350) {
            decodeInfo.t++;
        } else if (z > 350 && z <= 400) {
            decodeInfo.u++;
        } else if (z > 400 && z <= 450) {
            decodeInfo.v++;
        } else if (z > 450 && z <= 500) {
            decodeInfo.w++;
        } else if (z > 500) {
            decodeInfo.x++;
        }
    }

    NetClient netClient = new NetClient();
    ResponseObserver observer;

    public void upload() {
        Observable<Response<ResponseBody>> obs = netClient.create(NetEnvironment.getCurrent()).post("decodeinfos/insert",decodeInfo);
        // The observer is created on the first upload and reused for every later one.
        if (observer == null) {
            observer = new ResponseObserver(new ResponseCallback() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onSuccess(String body) {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }

        // The request runs on the io scheduler, and its callbacks arrive on the main thread.
        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

    }

}
