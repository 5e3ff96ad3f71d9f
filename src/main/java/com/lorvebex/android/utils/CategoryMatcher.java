/*
 * Decides whether a category description matches any category in a list. Species ids are first
 * resolved to names through a map built from the given species and the tournament's species.
 * Custom categories match on a composed name. Others must match the type, and then either all
 * three species as an unordered set or only the first species.
 */
package com.lorvebex.android.utils;

import com.lorvebex.android.model.Category;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CategoryMatcher {
    public static boolean matchesCategory(String category, String specie1, String specie2, String specie3, boolean hasOneCategoryFeature, List<Category> fdCategories, Specie[] species, Tournament tournament) {
        // Built once per call. Tournament species replace global ones that share an id.
        Map<Long, Specie> allSpecies = buildSpeciesById(species, tournament);
        for(Category fdCategory : fdCategories) {
            // Custom categories compare case-sensitively against the name built from the category
            // and the first species. The other species are ignored, and a mismatch moves on to the
            // next entry.
            if(fdCategory.getType().equals("Custom")) {
                if (fdCategory.getName().equals(Category.getCustomName(category, specie1)))
                    return true;
                else
                    continue;
            }

            // Other categories require the type to match the category, ignoring case.
            if(fdCategory.getType().equalsIgnoreCase(category)) {
                // Compares as sets, so order and duplicates are ignored. For example,
                // "Bass","Bass","Pike" gives {Bass, Pike}, which equals a category whose species
                // resolve to Pike and Bass. A null species is kept as a set element.
                if(hasOneCategoryFeature) {
                    // Special case, ignore ordering.
                    Set<String> catSpecies = new HashSet<String>();
                    catSpecies.add(specie1);
                    catSpecies.add(specie2);
                    catSpecies.add(specie3);
                    Set<String> catSpecies2 = new HashSet<String>();
                    // The three named species are used only when all are present. Otherwise ids
                    // are resolved through the map, and unknown ids are skipped.
                    if(fdCategory.getSpecie() != null && fdCategory.getSpecie2() != null && fdCategory.getSpecie3() != null) {
                        catSpecies2.add(fdCategory.getSpecie());
                        catSpecies2.add(fdCategory.getSpecie2());
                        catSpecies2.add(fdCategory.getSpecie3());
                    } else if(fdCategory.getSpecies() != null) {
                        for(Long specieId : fdCategory.getSpecies()) {
                            Specie specie = allSpecies.get(specieId);
                            if(specie != null)
                                catSpecies2.add(specie.getName());
                        }
                    }
                    if(catSpecies.equals(catSpecies2)) {
                        return true;
                    } else
                        continue;
                }

                // Without the feature, only the first species counts. It is taken from the first
                // id when no name is stored, and compared with specie1 ignoring case.
                if(fdCategory.getSpecie() == null && fdCategory.getSpecies() != null && fdCategory.getSpecies().size() > 0) {
                    Specie specie = allSpecies.get(fdCategory.getSpecies().get(0));
                    if(specie != null)
                        if((specie != null)&&(specie.getName()+"").equalsIgnoreCase(specie1))
                            return true;
                } else {
                    if((fdCategory.getSpecie()!=null)&&fdCategory.getSpecie().equalsIgnoreCase(specie1))
                        return true;
                }
            }
        }
        // Reached when the list is empty or no entry matched.
        return false;
    }

    /**
     * Resolves ids to Specie objects. Later puts replace earlier ones, so tournament entries win
     * on duplicate ids.
     */
    private static Map<Long, Specie> buildSpeciesById(Specie[] species, Tournament tournament) {
        Map<Long, Specie> map = new HashMap<Long, Specie>();
        for(Specie specie : species) {
            map.put(specie.getId(), specie);
        }
        if(tournament != null && tournament.getSpecies() != null) {
            for(Specie specie : tournament.getSpecies()) {
                map.put(specie.getId(), specie);
            }
        }
        return map;
    }
}
