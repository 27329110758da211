/*
 * An ArrayList that is also an Item, so lists can nest.
 */
package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

public class ItemList<T extends Item> extends ArrayList<T>  implements Item {

}
