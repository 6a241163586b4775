/*
 * Turns assumption records into display text by filling each record's template. getTypeId maps
 * type strings to numeric ids, and isFormulaType groups some of those ids. getAssumptionText reads
 * the markers in the template and the chosen alternative. It also asks hasMultipleDescriptions,
 * which counts markers with countOccurrences. Every method that takes a WAAssumption casts it to
 * WAAssumptionImpl, so any other implementation throws ClassCastException.
 */
package net.ralmero

import android.content.Context
import com.fenvetra.alpha.WAAssumption
import com.fenvetra.alpha.impl.WAAssumptionImpl
import com.fenvetra.android.alpha.R

// The assumption-template helpers; the copied library parts of this file are in MapsUtilLibraryCopies.kt.
abstract class MapsUtil
{
    companion object
    {
        @JvmStatic
        fun getTypeId( typeString : String? ) : Int
        {
            // Matching is exact and case-sensitive. Formula kinds get ids 101 to 106, and any
            // other string, including null, gets 200.
            return when( typeString )
            {
                "Clash"                  -> 1
                "MultiClash"             -> 2
                "Unit"                   -> 3
                "AngleUnit"              -> 4
                "Function"               -> 5
                "SubCategory"            -> 6
                "Attribute"              -> 7
                "TimeAMOrPM"             -> 8
                "DateOrder"              -> 9
                "ListOrTimes"            -> 10
                "ListOrNumber"           -> 11
                "CoordinateSystem"       -> 12
                "I"                      -> 13
                "NumberBase"             -> 14
                "MixedFraction"          -> 15
                "MortalityYearDOB"       -> 16
                "DNAOrString"            -> 17
                "TideStation"            -> 18
                "Diagram"                -> 19
                "FormulaSelect"          -> 101
                "FormulaSolve"           -> 102
                "FormulaVariable"        -> 103
                "FormulaVariableOption"  -> 104
                "FormulaVariableInclude" -> 105
                "SelectFormulaVariable"  -> 106
                else                     -> 200
            }
        }

        // Builds display text from the template getTemplate(), which may hold ${separator}, ${desc} or
        // ${pulldown} markers. selectedAlternative -1 means none is chosen; any other value
        // indexes getDescriptions() and must be in range. Returns an empty string when getTemplate() is null, when it has
        // none of the checked markers, or when it has ${pulldown} but isPulldown() is false.
        @JvmStatic
        fun getAssumptionText( context : Context , record : WAAssumption , typeId : Int , selectedAlternative : Int , shouldPrioritizeDescription : Boolean ) : String
        {
            var description = ""
            val assumptionWAT = record as WAAssumptionImpl
            val descriptionWAT = assumptionWAT.getTemplate()
            if( descriptionWAT != null )
            {
                // The separator branch is checked first, so a template with both ${separator} and
                // ${pulldown} takes it.
                if( descriptionWAT.contains( "\${separator}" ) )
                {
                    if( selectedAlternative == -1 )
                    {
                        // When nothing is selected, a fixed localised string is used and the
                        // template is ignored.
                        description = context.getString( R.string.instead_use_as )
                    } else {
                        // Both lookups are case-sensitive. descIndex is -1 when ${desc} is absent,
                        // which is why hasDesc guards its use.
                        val separatorIndex = descriptionWAT.indexOf( "\${separator}" , 0 , false )
                        val hasDesc        = descriptionWAT.contains( "\${desc}" )
                        val descIndex      = descriptionWAT.indexOf( "\${desc}" , 0 , false )
                        // Keeps the text before whichever marker comes first. For example, "Use
                        // ${desc} as ${separator}x" gives "Use ", because ${desc} at index 4 comes
                        // before the separator.
                        if( shouldPrioritizeDescription )
                        {
                            description = if( hasDesc && descIndex < separatorIndex )
                            {
                                descriptionWAT.substring( 0 , descIndex )
                            } else {
                                descriptionWAT.substring( 0 , separatorIndex )
                            }
                        } else {
                            // With a single marker, only one side of the separator is used: id 105
                            // takes the left side and other ids take the right. Every ${desc} on
                            // that side is replaced by the chosen description; a side without
                            // ${desc} is replaced by the description itself. For example, right
                            // side "as ${desc}" with description "y" gives "as y".
                            if( ! hasMultipleDescriptions( record ) )
                            {
                                var rightSubstr : String
                                if( typeId == 105 )
                                {
                                    val leftSubstr = descriptionWAT.substring( 0 , separatorIndex )
                                    description = if( leftSubstr.contains( "\${desc}" ) )
                                                  {
                                                      val originalDescription = assumptionWAT.getDescriptions()[ selectedAlternative ]
                                                      leftSubstr.replace( "\${desc}" , originalDescription )
                                                  } else {
                                                      assumptionWAT.getDescriptions()[ selectedAlternative ]
                                                  }
                                } else {
                                    // 12 is the length of "${separator}"
                                    rightSubstr = descriptionWAT.substring( separatorIndex + 12 )
                                    description = if( rightSubstr.contains( "\${desc}" ) )
                                                  {
                                                      val originalDescription = assumptionWAT.getDescriptions()[ selectedAlternative ]
                                                      rightSubstr.replace( "\${desc}" , originalDescription )
                                                  } else {
                                                      assumptionWAT.getDescriptions()[ selectedAlternative ]
                                                  }
                                }
                            } else {
                                // With several markers, the selected description alone is shown.
                                description = assumptionWAT.getDescriptions()[ selectedAlternative ]
                            }
                        }
                    }
                } else if( descriptionWAT.contains( "\${pulldown}" ) )
                {
                    // Pulldown text is built only when isPulldown() is true.
                    if( assumptionWAT.isPulldown() )
                    {
                        // With -1, only the text before ${pulldown} is kept. Otherwise every
                        // ${pulldown} is replaced, so "Show ${pulldown} units" with description
                        // "metric" gives "Show metric units".
                        description = if( selectedAlternative == -1 )
                        {
                            descriptionWAT.substring( 0 , descriptionWAT.indexOf( "\${pulldown}" , 0 , false ) )
                        } else {
                            assumptionWAT.getDescriptions()[ selectedAlternative ].let {
                                descriptionWAT.replace( "\${pulldown}" , it )
                            }
                        }
                    }
                }
            }
            return description
        }

        // Returns true only when the type's id is not 105 (a null type passes) and the template
        // has two or more ${desc}, or exactly one ${desc} with exactly one ${pulldown}. A null
        // template gives false.
        @JvmStatic
        fun hasMultipleDescriptions( record : WAAssumption ) : Boolean
        {
            val assumptionWAT = record as WAAssumptionImpl
            var contains = false
            if( assumptionWAT.getType() == null || getTypeId( assumptionWAT.getType() ) != 105 )
            {
                if( assumptionWAT.getTemplate() != null )
                {
                    val description = assumptionWAT.getTemplate()
                    val descCount = description.countOccurrences( "\${desc}" )
                    val desc2Count = assumptionWAT.getTemplate().countOccurrences( "\${pulldown}" )
                    if( descCount > 1 || ( descCount == 1 && desc2Count == 1 ) )
                    {
                        contains = true
                    }
                }
            }
            return contains
        }

        @JvmStatic
        fun isFormulaType( typeId : Int ) : Boolean
        {
            // Ids 101 to 106 count as formula types, and so does 19.
            return ( typeId == 101 || typeId == 102 || typeId == 103
                    || typeId == 105 || typeId == 104 || typeId == 106 || typeId == 19 )
        }

        // Counts matches that do not overlap, scanning from left to right and jumping past each
        // match. For example, "aaaa" countOccurrences "aa" gives 2, not 3.
        @JvmStatic
        infix fun String.countOccurrences( other : String ) : Int
        {
            var count = 0
            var idx = 0
            while( idx < this.length )
            {
                if( ( idx + other.length ) <= length && this.substring( idx , idx + other.length ) == other )
                {
                    count ++
                    idx += other.length
                } else
                {
                    idx ++
                }
            }
            return count
        }
    }
}
