package com.melledor.ws.models;

/**
 * An app of the exit screen's result_b section.
 */
public class Result_B extends AppLink {
}
