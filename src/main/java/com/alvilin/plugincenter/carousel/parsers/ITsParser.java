/*
 * Contract for parsers that build a linked list of Ts entries from a program and a sequence
 * number.
 */
package com.alvilin.plugincenter.carousel.parsers;

import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.entity.Ts;

import java.util.LinkedList;

public interface ITsParser {
	LinkedList<Ts> getTsList(Program program, long sequence);
}
