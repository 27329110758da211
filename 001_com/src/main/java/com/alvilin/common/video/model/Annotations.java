/*
 * Plain holder for credit entries and weighted, labelled links; both lists stay null until a
 * caller assigns them.
 */
package com.alvilin.common.video.model;

import java.util.ArrayList;

public final class Annotations implements Model {
	
	public ArrayList<Credit> credits;
	public ArrayList<Link> links;
	
	public static final class Credit {
        public String name, role, personId, bio, avatar;
    }
    public static final class Link {
        public String label, url;
        public int weight;
    }

}
