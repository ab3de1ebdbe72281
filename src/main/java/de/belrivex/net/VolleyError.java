package de.belrivex.net;

/**
 * The error a failed request reports to its Response.ErrorListener.
 */
public class VolleyError extends Exception {
}
