package com.melledor.ws.models;

/**
 * An app of the exit screen's result_a section.
 */
public class Result_A extends AppLink {
}
