/*
 * Subclass of IService with no members of its own; everything is inherited.
 */
package com.alvilin.livetv.service;

public class LiveService4 extends IService {

}
