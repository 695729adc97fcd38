/*
 * Holds a serializable pair of cookie and broccoli counts as floats, built from either float or
 * int values.
 */
package com.galdevo.mommy;

import java.io.Serializable;

public class Counter implements Serializable {
	float m_countCookies;
	float m_countBroccoli;
	
	public Counter (float cookies, float broccolis){
		m_countCookies = cookies;
		m_countBroccoli = broccolis;
	}

    public Counter(int cookies, int broccolis) {
        m_countCookies = cookies;
        m_countBroccoli = broccolis;
    }
}
