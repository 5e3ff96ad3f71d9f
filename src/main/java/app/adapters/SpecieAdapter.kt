package app.adapters

import android.content.Context
import com.lorvebex.android.model.Specie

/** The species of the species page; rows and callbacks as in CategoryAdapter. */
class SpecieAdapter(
    context: Context,
    species: MutableList<Specie>,
    listener: CategoryListeners.CategoryListener<Specie>
) : CategoryAdapter<Specie>(context, species, listener)
