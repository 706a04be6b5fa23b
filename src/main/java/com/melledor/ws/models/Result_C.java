package com.melledor.ws.models;

/**
 * An app of the exit screen's result_c section.
 */
public class Result_C extends AppLink {
}
