package com.pridalor.nm.model;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class Person {
	public List<Telephone> telephones;
	public List<Email> emails;
	public String getFirstName() { return null; }
	public String getLastName() { return null; }
}
