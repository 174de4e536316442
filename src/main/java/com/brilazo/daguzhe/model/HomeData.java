/*
 * Plain holder whose lists exist from construction, so callers can add to them without null
 * checks.
 */
package com.brilazo.daguzhe.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the home list header shows: the banner pages and the category grid. Both lists start
 * empty and are filled in place.
 */
public class HomeData {
    public List<Banner> banners = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
}
