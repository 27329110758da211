package com.alvilin.common.api.impl.types;

import com.alvilin.worldcup.model.WorldCupGroup;

import java.util.ArrayList;
import java.util.List;

/** The video groups of one world cup match. */
public final class GroupList {
    public List<WorldCupGroup> groups = new ArrayList<>();
}
