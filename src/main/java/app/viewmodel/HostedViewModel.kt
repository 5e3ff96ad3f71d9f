/*
 * Base class that gives each checkout view model its shared host.
 */
package app.viewmodel

import app.checkout.CheckoutViewModel

abstract class HostedViewModel(val host: CheckoutViewModel)
