/*
 * GPS fixes reach the listener, which compares each fix's speed with DRIVING_SPEED and pushes the
 * result into a subject that starts at false. Updates flow only between start() and stop(), which
 * register and remove the same listener object. A subscriber gets the latest value at once, then
 * only changes.
 */
package com.example.denis.contactsearch.speed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Watches the GPS speed while started: speedDetections() gives false, then whether the phone
 * moves faster than a car in town (DRIVING_SPEED) each time that changes.
 */
@Singleton
public class CarSpeedMonitor {

    /** 20 km/h, in metres per second. */
    static final float DRIVING_SPEED = 20 / 3.6f;

    private final LocationManager locationManager;
    /**
     * Seeded with false, so a subscriber gets a value even before the first fix arrives.
     */
    private final BehaviorSubject<Boolean> speedDetections = BehaviorSubject.create(false);

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Strictly greater: exactly 20 km/h (about 5.56 m/s) counts as not driving, as does a
            // fix that carries no speed and reports 0.
            speedDetections.onNext(location.getSpeed() > DRIVING_SPEED);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Inject
    public CarSpeedMonitor(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        // Every 5000 ms at most, with a minimum distance of 0, so updates do not wait for the
        // phone to move.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, listener);
    }

    public void stop() {
        locationManager.removeUpdates(listener);
    }

    public Observable<Boolean> speedDetections() {
        // For example, fixes giving false, false, true, true, false reach the subscriber as false,
        // true, false.
        return speedDetections.distinctUntilChanged();
    }
}
