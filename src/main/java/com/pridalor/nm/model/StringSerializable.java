package com.pridalor.nm.model;

import java.io.Serializable;

public class StringSerializable implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String str;
	
	public StringSerializable(String stringArg) {
		this.str = stringArg;
	}
	
	@Override
	public String toString() {
		return str;
	}
	
	public String getString() {
		return this.str;
	}
	
	/**
	 * Equal to another StringSerializable with the same string, or (the overload below) to the
	 * string itself. str must be non-null here and in hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof StringSerializable) && this.str.equals(((StringSerializable) obj).str);
	}
	
	public boolean equals(String obj) {
		return this.str.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return this.str.hashCode();
	}
}
