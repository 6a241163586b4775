/*
 * Turns the rect children of an image-map element into parallel arrays, one slot per rect in
 * document order. The slots hold query and web URLs, assumptions, titles, one-click flags,
 * clickable coordinates and an expression id with its button. Callers read slot i of each array
 * for the same rect, and getNumElements gives the number of slots.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImageMap;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation class
 *
 */
public class WAImageMapImpl implements WAImageMap
{
    private static final long serialVersionUID = -6315329590419030328L;

    private boolean isImageMapElementClicked;

    private int numImageMapElementsFound;
    private int imageMapElementPositionClickedForMultipleIntermediateSteps;

    private String[] webURLs;
    private String[] queryURLs;
    private String[] assumptions;
    private String[] titles;
    private boolean[] oneClicks;

    private String[][] stepByStepSolutionRectAttributes;
    private int[][] rectClickables;

    public WAImageMapImpl(Element e)
    {
        NodeList n = e.getChildNodes();

        // If e has no child list, every array stays null and the count stays zero.
        if (n != null)
        {
            int size = n.getLength();
            List<Node> l = new ArrayList<Node>(size);

            for (int i = 0; i < size; ++i)
            {
                Node t = n.item(i);
                {
                    // Only direct children named rect count; deeper rects and text nodes are
                    // ignored.
                    if ("rect".equals(t.getNodeName()))
                    {
                        l.add(t);
                    }
                }
            }

            imageMapElementPositionClickedForMultipleIntermediateSteps = -1;
            numImageMapElementsFound = l.size();

            queryURLs = new String[numImageMapElementsFound];
            webURLs = new String[numImageMapElementsFound];
            assumptions = new String[numImageMapElementsFound];
            titles = new String[numImageMapElementsFound];
            rectClickables = new int[numImageMapElementsFound][4];
            // Each slot holds the expressionid and button attributes of its rect.
            stepByStepSolutionRectAttributes = new String[numImageMapElementsFound][2];
            oneClicks = new boolean[numImageMapElementsFound];

            for (int i = 0; i < numImageMapElementsFound; ++i)
            {
                String[] contextInfoString = new String[2];

                // From here on, e points at the current rect.
                e = (Element) l.get(i);

                int top, bottom, topLeftLeftChildNodeI, right;

                queryURLs[i] = e.getAttribute("query");
                webURLs[i] = e.getAttribute("url");
                assumptions[i] = e.getAttribute("assumptions");
                titles[i] = e.getAttribute("title");
                // The one-click flag is true only for the exact text true.
                oneClicks[i] = e.getAttribute("oneclick").equals("true");

                try
                {
                    // All four coordinates must parse. One missing or non-numeric value throws
                    // before anything is stored, which leaves this slot's coordinates at 0,0,0,0
                    // and its id and button pair null.
                    top = Integer.parseInt(e.getAttribute("top"));
                    bottom = Integer.parseInt(e.getAttribute("bottom"));
                    right = Integer.parseInt(e.getAttribute("right"));
                    topLeftLeftChildNodeI = Integer.parseInt(e.getAttribute("left"));

                    // Stored as left, top, right, bottom: left=10, top=5, right=60, bottom=25
                    // gives {10, 5, 60, 25}.
                    int[] clickableRectCoordinates = {topLeftLeftChildNodeI, top, right, bottom};

                    String id, button;
                    id = e.getAttribute("expressionid");
                    button = e.getAttribute("button");
                    contextInfoString[0] = id;
                    contextInfoString[1] = button;

                    rectClickables[i] = clickableRectCoordinates;
                    stepByStepSolutionRectAttributes[i] = contextInfoString;
                } catch (NumberFormatException m)
                {

                }
            }
        }
    }

    public final String[] getQueryUrls() {
        return queryURLs;
    }

    public final int[][] getRectClickables() {
        return rectClickables;
    }

    public final String[] getTitles() {
        return titles;
    }

    public final String[] getWebUrls() {
        return webURLs;
    }

    public final int getNumElements() {
        return numImageMapElementsFound;
    }

    public final boolean[] getOneClicks() {
        return oneClicks;
    }
}
