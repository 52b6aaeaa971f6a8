package io.bidmachine.models;

/** Stand-in for the BidMachine SDK: an auction result as the mediation adapters read it. */
public interface u_2 {
    String getDeal();

    double getPrice();
}
