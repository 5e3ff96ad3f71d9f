package model;

import java.io.Serializable;

import core.Model;

/**
 * Empty entity that is Serializable.
 */
public class Entity implements Model, Serializable {
}
