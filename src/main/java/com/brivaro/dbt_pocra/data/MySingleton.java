/*
 * Keeps one shared, lazily created instance whose public fields pass the current item,
 * application, payment, registration and their lists between screens. No field is initialised
 * here, so each one reads null, false or 0 until some caller assigns it.
 */
package com.brivaro.dbt_pocra.data;

import java.util.ArrayList;

public class MySingleton {

    public Item item;
    public Applications application;
    public Document report;
    public boolean open;
    public Payment payment;
    public  ArrayList<Document> reports;
    public  ArrayList<Applications> applications;
    public  ArrayList<Payment> payments;
    public  Registration registration;
    public  ArrayList<ApplicationStatus> applicationStatuses;
    public  String registration_id;
    public  int position;
    public  Activities activities;
    private static MySingleton instance;
    /**
     * Synchronized, so two threads calling this at first use cannot each create a separate
     * instance.
     */
    public static synchronized MySingleton getInstance() {
        if (instance == null) {
            instance = new MySingleton();

        }
        return instance;
    }
}
