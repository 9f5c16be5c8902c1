/*
 * Exercises the login, account creation, technician activation, password recovery and public
 * screens. Most tests show one screen with ScreenTest.show, where every other route prints
 * "ruta:<name>", so a navigation is seen as text on screen. Users are seeded either on the
 * TestServers API, which the login pulls from, or straight into the Room database. Results are
 * then checked in Session, LoginPrefs, the database, the server rows and the captured mail.
 * waitForText allows a minute because pulls, pushes and mail finish off the main thread.
 */
package com.example.mgapp

import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.config.LoginPrefs
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.servicesList
import com.example.mgapp.ui.screens.AboutScreen
import com.example.mgapp.ui.screens.ActivateTechnicianScreen
import com.example.mgapp.ui.screens.ContactScreen
import com.example.mgapp.ui.screens.CreateAccountScreen
import com.example.mgapp.ui.screens.LoginScreen
import com.example.mgapp.ui.screens.RecuperarContraseñaScreen
import com.example.mgapp.ui.screens.ServicesScreen
import com.example.mgapp.util.TechnicianActivationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Login, accounts, password recovery and the public screens, as NavGraph shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class LoginAndAccountScreensTest : ScreenTest() {
    /**
     * The app's shared Room database; every read here is wrapped in runBlocking(Dispatchers.IO).
     */
    private val db = app.database

    /**
     * Session is global and outlives a test, so any sign-in left over would change what the
     * screens do. pendingActivationMessage is reset on its own, beside clear().
     */
    @Before
    fun signOut() {
        Session.clear()
        Session.pendingActivationMessage = null
    }

    /**
     * Re-queries the whole semantics tree on each check until some node shows the text, failing
     * after 60 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Puts a user only on the test server, always with phone "600"; the app can only reach that
     * user through the server.
     */
    private fun serverUser(nombre: String, email: String, password: String, rol: String) =
        TestServers.api.insert("users", mapOf("nombre" to nombre, "email" to email, "telefono" to "600", "contraseña" to password, "rol" to rol))

    @Test
    fun aClientOnTheServerSignsInWithTheirEmailAndIsRemembered() {
        serverUser("Ana", "ana@mail.example", "a1", "cliente")
        // Only home and technician_home are registered besides login, so a client's login must
        // land on ruta:home.
        show("login", "home", "technician_home") { LoginScreen(it) }

        // The email is typed in upper case, so the match must ignore case; Session then holds the
        // lower-case email stored on the server.
        compose.onNodeWithText("Usuario o email").performTextInput("ANA@mail.example")
        compose.onNodeWithText("Contraseña").performTextInput("a1")
        // With the box ticked, LoginPrefs keeps the username exactly as typed, upper case
        // included, as the last assertion checks.
        compose.onNodeWithText("Recordar credenciales").performClick()
        compose.onNodeWithText("Iniciar sesión").performClick()

        waitForText("ruta:home")
        assertEquals("ana@mail.example", Session.currentClient?.email)
        assertEquals("ANA@mail.example", LoginPrefs(app).rememberedUsername)
    }

    @Test
    fun theAdminSignsInWithTheCompanyPasswordAfterAWrongOne() {
        // Once a company admin password is set, typing "administrador" as the password is refused,
        // and only the configured one is accepted.
        CompanyConfigPrefs(app).adminPassword = "clave-admin"
        show("login", "home") { LoginScreen(it) }

        compose.onNodeWithText("Usuario o email").performTextInput("administrador")
        compose.onNodeWithText("Contraseña").performTextInput("administrador")
        compose.onNodeWithText("Iniciar sesión").performClick()
        waitForText("Contraseña incorrecta")
        // A refused attempt must leave nobody signed in.
        assertTrue(!Session.isLoggedIn())

        // The field is cleared first because performTextInput inserts into whatever the field
        // already holds.
        compose.onNodeWithText("Contraseña").performTextClearance()
        compose.onNodeWithText("Contraseña").performTextInput("clave-admin")
        compose.onNodeWithText("Iniciar sesión").performClick()
        waitForText("ruta:home")
        assertTrue(Session.isAdmin)
    }

    @Test
    fun aTechnicianPastesTheEmailedCodeAndThenSignsInByName() {
        // Login pulls first, and the pull drops the technicians the server does not hold
        serverUser("Luis", "luis@mail.example", "l1", "tecnico")
        // Builds the code from name, email and password, as the emailed one is. The screen must
        // accept it and store Luis locally with rol tecnico.
        val code = TechnicianActivationHelper.generateCode("Luis", "luis@mail.example", "l1")
        // A NavHost of its own, not show(), because the flow uses two real screens: login opens
        // activation, and the test then signs in on login.
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "login") {
                composable("login") { LoginScreen(navController) }
                composable("activate_technician") { ActivateTechnicianScreen(navController) }
                composable("technician_home") { Text("ruta:technician_home") }
            }
        }

        compose.onNodeWithText("Soy técnico: activar cuenta en este dispositivo").performClick()
        compose.onNodeWithText("Código de activación").performTextInput(code)
        compose.onNodeWithText("Activar").performClick()
        waitForText("Cuenta de técnico activada. Inicia sesión con tu nombre o email y tu contraseña.")
        // The stored technician is looked up by email without regard to case.
        assertEquals("tecnico", runBlocking(Dispatchers.IO) { db.userDao().getByEmailIgnoreCase("luis@mail.example") }?.rol)

        // Signing in with the lower-case name "luis" checks that a technician may use the name,
        // ignoring case, instead of the email.
        compose.onNodeWithText("Usuario o email").performTextInput("luis")
        compose.onNodeWithText("Contraseña").performTextInput("l1")
        compose.onNodeWithText("Iniciar sesión").performClick()
        waitForText("ruta:technician_home")
        assertEquals("Luis", Session.currentTechnician?.nombre)
    }

    @Test
    fun aMalformedActivationCodeIsRefused() {
        // login is registered too, so a navigation there would show ruta:login instead of the
        // error.
        show("activate_technician", "login") { ActivateTechnicianScreen(it) }

        // The text begins like a code but is not one, so the check has to look past the prefix.
        compose.onNodeWithText("Código de activación").performTextInput("MG-TEC-no-es-un-codigo")
        compose.onNodeWithText("Activar").performClick()

        waitForText("Código de activación no válido")
        // A refused code must store no technician and leave no message waiting for the login
        // screen.
        assertTrue(runBlocking(Dispatchers.IO) { db.userDao().getByRole("tecnico") }.isEmpty())
        assertNull(Session.pendingActivationMessage)
    }

    @Test
    fun aNewClientIsStoredPushedAndSentTheActivationEmail() {
        // No other route is registered, so any navigation from this screen would fail the test.
        show("create_account") { CreateAccountScreen(it) }

        compose.onNodeWithText("Nombre").performTextInput("Ana")
        compose.onNodeWithText("Email").performTextInput("ana@mail.example")
        compose.onNodeWithText("Contraseña").performTextInput("a1")
        compose.onNodeWithText("DNI/NIF").performTextInput("12345678Z")
        compose.onNodeWithText("Dirección").performTextInput("Calle 1")
        // Matching the click action as well picks out the button from any other node showing
        // "Crear cuenta".
        compose.onNode(hasText("Crear cuenta") and hasClickAction()).performClick()

        // The message appears before the mail is out, so the mail is waited for on its own.
        waitForText("Se enviará un correo a ana@mail.example para activar la cuenta.")
        assertEquals("cliente", runBlocking(Dispatchers.IO) { db.userDao().getByEmail("ana@mail.example") }?.rol)
        compose.waitUntil(60_000) { TestServers.mailTo("ana@mail.example").isNotEmpty() }
        // single() requires exactly one user row on the server, and it must carry the DNI that was
        // typed.
        assertEquals("12345678Z", TestServers.api.rows("users").single()["dni"])
    }

    @Test
    fun aMissingNameAndAnEmailAlreadyRegisteredAreRefused() {
        // Ana exists only in the local database here, with the email the form will reuse.
        runBlocking(Dispatchers.IO) { db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1")) }
        show("create_account") { CreateAccountScreen(it) }
        val crear = compose.onNode(hasText("Crear cuenta") and hasClickAction())

        // The name is left empty while the email is also taken. The first snackbar shows that the
        // name check comes before the duplicate check.
        compose.onNodeWithText("Email").performTextInput("ana@mail.example")
        compose.onNodeWithText("DNI/NIF").performTextInput("12345678Z")
        crear.performClick()
        waitForSnackbar("Introduce el nombre")

        compose.onNodeWithText("Nombre").performTextInput("Otra Ana")
        crear.performClick()
        waitForSnackbar("Email ya registrado")
        // Neither refused attempt added a row: Ana is still the only local user.
        assertEquals(1, runBlocking(Dispatchers.IO) { db.userDao().getAll() }.size)
    }

    @Test
    fun aForgottenPasswordIsEmailedAndAnUnknownEmailIsRefused() {
        // Ana is seeded only on the server, and recovery must still find her.
        serverUser("Ana", "ana@mail.example", "a1", "cliente")
        show("recuperar_contraseña") { RecuperarContraseñaScreen(it) }

        compose.onNodeWithText("Email").performTextInput("nadie@mail.example")
        compose.onNodeWithText("Enviar contraseña por email").performClick()
        waitForText("No existe ningún usuario con ese email")

        compose.onNodeWithText("Email").performTextClearance()
        compose.onNodeWithText("Email").performTextInput("ana@mail.example")
        compose.onNodeWithText("Enviar contraseña por email").performClick()
        waitForText("Se ha enviado tu contraseña al correo indicado.")
        // Exactly one mail reaches Ana, and its HTML content holds her password in bold.
        assertTrue((TestServers.mailTo("ana@mail.example").single().content as String).contains("<b>a1</b>"))
    }

    @Test
    fun theServicesScreenListsTheCompanysServices() {
        show("services") { ServicesScreen(it) }

        // The expected titles are read from servicesList itself, so every entry in it must be
        // shown.
        servicesList.forEach { compose.onNodeWithText(it.title).assertExists() }
    }

    @Test
    fun theContactScreenShowsTheCompanysContactsAndDialsItsPhone() {
        // Only phone2 and the review link are set here. The dial check needs phone2 to be the
        // number shown after "Llamar:".
        CompanyConfigPrefs(app).apply { phone2 = "928000000"; googleReviewUrl = "https://resenas.example/mg" }
        show("contact") { ContactScreen(it) }

        compose.onNodeWithText("WhatsApp: 34600000000").assertExists()
        compose.onNodeWithText("Email: contacto@empresa.example").assertExists()
        compose.onNodeWithText("Déjanos una reseña en Google").assertExists()
        compose.onNodeWithText("Llamar: 928000000").performClick()

        // Robolectric records the started activity instead of opening it. ACTION_DIAL with a tel:
        // URI opens the dialer with the number and places no call.
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:928000000", dial.dataString)
    }

    @Test
    fun theAboutScreenShowsTheAppVersion() {
        // The shown version is the configured display string, prefixed with "Versión".
        CompanyConfigPrefs(app).appVersionDisplay = "2.5"
        show("about") { AboutScreen(it) }

        compose.onNodeWithText("Versión 2.5").assertExists()
    }
}
