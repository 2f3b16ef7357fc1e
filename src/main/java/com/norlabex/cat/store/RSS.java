/*
 * Maps an RSS document's channel title and description with Simple XML; strict=false lets parsing
 * skip every other element, such as items.
 */
package com.norlabex.cat.store;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class RSS {
    @Path("channel")
    @Element(name = "title")
    private String title;

    @Path("channel")
    @Element(name = "description")
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
