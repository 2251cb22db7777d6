/*
 * Static helpers for coupon redemption. The class holds user-facing Spanish messages, preference
 * and JSON keys, and backend URLs. The URLs are built from ENVIROMENT and the backend.url system
 * property when the class loads, and reloadURLs rebuilds the mutable ones. getCouponObject turns a
 * redemption response into a RedeemedCouponModel, whose applications feed the hour and expiry
 * helpers. Those helpers mix values saved in the shared preferences named by PACKAGE_NAME with
 * Spanish-locale date strings in the pattern d-MMMM-yyyy HH:mm:ss. Other methods check
 * connectivity, app version, screen and device, show dialogs, tint switches, clean phone numbers
 * and start VPN client configuration text.
 */
package solravo.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import io.cordova.publifon.R;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import solravo.model.RedeemedCouponModel.Applications;
import solravo.model.RedeemedCouponModel.Campaign;
import solravo.model.RedeemedCouponModel.Company;
import solravo.model.RedeemedCouponModel.DataVPN;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.model.RedeemedCouponModel.Servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here is static and the constants are read as Utils.X, so these strings act as
 * shared keys and texts between other classes; changing a value changes it for all of them at
 * once.
 */
public class Utils {

	/**
	 * Hex text is split into two 16-digit halves for CONST_UUID. Each half must stay at or below
	 * 7FFFFFFFFFFFFFFF, because Long.parseLong rejects larger values and that failure would stop
	 * this class from loading.
	 */
	private static String uuidString = "0123456789ABCEF00FECBA9876543210";
	private static long leastSig = Long.parseLong(uuidString.substring(16, 32), 16);
	private static long mostSig = Long.parseLong(uuidString.substring(0, 16), 16);
	/**
	 * Upper half supplies the most significant bits. The three fields above must stay declared
	 * before this one, since static initializers run in textual order and would otherwise still be
	 * zero or null here.
	 */
	public static final UUID CONST_UUID = new UUID(mostSig, leastSig);
	public static final String PLAYSTORE_COUPON = "developer@google.com";
	
	// mensajes de respuesta
	public static final String NETWORK_ISSUES 					= "Problemas de conexión";
	public static final String CONGRATULATIONS   				= "Felicidades!!";
	public static final String CHECK_INTERNET_CONNECTION 		= "Verifica tu conexión de internet";
	public static final String OLD_COUPON 						= "El cupón introducido no es válido para esta versión de la aplicación";
	public static final String OLD_APP_VERSION_MESSAGE 			= "Posiblemente estés usando una versión anterior de la aplicación, te recomendamos actualizar a la última versión.";
	public static final String WAITING_FOR_COORDINATES 			= "Estamos esperando a que tu GPS obtenga coordenadas.";
	public static final String TIME_EXPIRED_TO_REDEEM_COUPON 	= "Verifica que tu GPS este encendido o prueba en un espacio abierto";
	public static final String CLICK_TO_CONTINUE 				= "Haz click aquí para continuar";
	public static final String CHECK_GPS_PERMISSION 			= "No se han encontrado permisos para hacer uso del GPS.";
	public static final String NEED_TO_ACTIVATE_LOCATION 		= "Para poder hacer uso del servicio deberás tener activada la geolocalización";
	public static final String REDEMPTION_WIFI_ALERT 			= "Para redimir tu cupón debes desactivar el servicio de Wi-fi.";
	public static final String EXPIRED_COUPON  					= "El cupón ha expirado";
	public static final String SUSPENDED_COUPON   				= "El cupón se ha suspendido";
	public static final String NO_AVAILABLE_DATES 				= "No has activado este cupón";
	/**
	 * The verb forms SUSPEND and EXPIRE are slotted into couponFinishedAt, so EXPIRE yields "El
	 * cupón expiró el " and the caller appends the date.
	 */
	public static final String SUSPEND 							= "se suspendió";
	public static final String EXPIRE  							= "expiró";
	public static final String SUSPENDED						= "suspendido";
	public static final String EXPIRED  						= "expirado";
	public static final String COULD_NOT_UNLINK_COUPON  		= "No se ha podido suspender el cupón, problemas de enlace, verifica tu conexión de internet";
	public static final String DISABLE_WIFI     				= "Para utilizar el servicio por favor desactiva tu conexión de WiFi";
	public static final String COUPON_HAS_EXPIRED 				= "Tu Servicio de Enlaza Datos ha expirado";
	public static final String FAILED 							= "failed";
	/**
	 * DATOS_SUCCESS and VOZ_SUCCESS differ only in the case of the first letter, and equals() is
	 * case-sensitive, so each service's response must be compared against its own constant.
	 */
	public static final String DATOS_SUCCESS 					= "success";
	public static final String VOZ_SUCCESS 						= "Success";
	public static final String ERROR_LOGIN_VOZ					= "Error al verificar el cupón";
	public static final String CAMAPAÑA_EXPIRADA_VOZ			= "La campaña de tu cupon expiró";
	public static final String ERROR_VALIDATING_COUPON 			= "Ocurrió un error al validar el cupón, verifica tu conexión de internet";
	public static final String SERVER_MAINTENANCE 				= "Estamos dando mantenimiento a nuestros servidores, intente acceder más tarde.";

		
	// mensajes uso
	public static final String PROM_VALID_UNTIL    				= "Cupón válido hasta el ";
	public static final String ACTIVE_COUPON	= "Activo";	
	public static final String DISABLED_COUPON  = "Inactivo";	
	/**
	 * Key under which the coupon's Activo/Inactivo state text is stored, not a message shown to
	 * the user.
	 */
	public static final String COUPON_STATE		= "couponState";
	public static final String USUARIO_YA_LOGGEADO				= "usuario-ya-logueado-ERROR-REVISAR";
	public static final String NEED_TO_INTRODUCE_A_COUPON  		= "Debes introducir un cupón válido";
	public static final String TO_SUPEND_COUPON_DISABLE_VPN_CONNECTION    = "Para desvincular el cupón debes desactivar el switch de conexión";
	public static final String NEED_TO_ACTIVATE_VPN    			= "Necesitas habilitar el servicio de VPN";
	public static final String CONNECTION_STATUS 				= "LEVEL_CONNECTED";
	public static final String VPN_SUCCESS_CONNECTION			= "SUCCESS";
	public static final String CUPON_DOESNT_EXIST  				= "El cupón no existe, favor de verificarlo";
	public static final String CUPON_EN_USO 					= "Este cupón ya fue utilizado previamente";
	public static final String CUPON_SUSPENDIDO 				= "Este cupón ya fue suspendido";
	public static final String CUPON_EXPIRADO 					= "Este cupón ya ha expirado";
	public static final String SERVICE_HAS_EXPIRED 				= "El servicio ha expirado";
	/**
	 * Bare host without a scheme, handed to NetTask by networkCheck.
	 */
	public static final String PING_URL						    = "www.google.com";
	public static final String KEEP_ALIVE_GPS					= "keepAlive";
	public static final String STATUS 							= "status";
	public static final String MESSAGE 							= "message";
	public static final String COUPON_TYPE 						= "couponType";
	/**
	 * Values like this one are storage or JSON keys rather than display text. Changing the string
	 * makes anything saved under the old key unreadable.
	 */
	public static final String COUPON_CODE 						= "couponCode";
	public static final String HAS_API_EXPIRATION 				= "hasAPIExpiration";
	public static final String USERNAME 						= "username";
	public static final String PASSWORD 						= "password";
	public static final String API_TOKEN						= "apiToken";
	public static final String PHONE_NUMBER						= "phoneNumber";
	public static final String GROUP_ID							= "group_id";
	public static final String LATITUDE							= "latitude";
	public static final String LONGITUDE						= "longitude";
	public static final double DEFAULT_LATITUDE					= 17.408601;
	public static final double DEFAULT_LONGITUDE				= -97.3518286;
	public static final String FORCE_TURN_OFF_VPN				= "Tu servicio de datos ha sido desactivado para poder realizar llamadas, para volver a usar datos tendrás que activarlo de nuevo.";
	public static final String VPN_USER_NOT_FOUND 				= "user-not-found";
	public static final String VPN_AUTH_FAILURE 				= "auth-failure";
	public static final String VPN_COUPON_OUT_OF_USE 			= "cupon-fuera-de-uso";
	public static final String IS_COUPON_ACTIVATED				= "couponIsActivated";
	public static final String IS_PERMISSION_GRANTED			= "isPermissionGranted";
	public static final String IS_VPN_PERMISSION_GRANTED		= "isVpnPermissionGranted";
	public static final String IS_LINKED						= "isLinked";
	public static final String IS_SWITCH_CHECKED 				= "isSwitchChecked";
    public static final String TIMEOUT 							="timeout.";
    /**
     * Redemption instant stored as epoch milliseconds; getApplicationValidHours reads it with
     * getLong for application id 33.
     */
    public static final String REDEMPTION_TIMESTAMP				= "redemptionTimestamp";
	public static final String CAMPAIGN_ID						= "campaignId";
	/**
	 * Campaign end stored as Spanish text in dd-MMM-yyyy form. getExpireDate and
	 * getApplicationValidHours fall back to "01-enero-2999" when it is absent.
	 */
	public static final String CAMPAIGN_EXPIRE_DATE				= "campaignExpireDate";
	/**
	 * Same text as the literal "EndingDate" that getExpireDate and getApplicationValidHours pass
	 * to the preferences, so the two must stay equal. The value is read as yyyy-MM-dd.
	 */
	public static final String ENDING_DATE						= "EndingDate";
	/**
	 * Hours read by getExpireDate as the voice-service length; a missing value counts as 0 hours.
	 */
	public static final String HOURS_VALID						= "Hours_Valid";
	public static final String EXPIRED_TIME						= "expiredTime";
	public static final String COUPON_EXPIRE_DATE				= "couponExpireDate";
	public static final String HOME_IMAGE_URL					= "HomeUrl";
	public static final String LAST_IMAGE_CHECK					= "LastImageUpdate";
	/**
	 * Holds the text from getCouponDateAndTimeRedemption; getApplicationValidHours turns it back
	 * into milliseconds with formatToMilis.
	 */
	public static final String COUPON_DATE_AND_TIME_REDEMPTION	= "couponDateAndTimeRedemption";
	public static final String IS_WAITING_FOR_SUSPENSION		= "isWaitingForSuspension";
	public static final String IS_TOAST_BLOCKED					= "isToastBlocked";
	public static final String VPN_SERVICE_DISCONNECTED			= "Servicio desconectado";
	public static final String VPN_SERVICE_SUSPENDED  			= "Servicio suspendido";
	public static final String VPN_SERVICE_ACTIVE     			= "Servicio activo, recuerda que tu switch se desactiva cada 10 minutos";
	public static final String VPN_STATUS_BROADCAST_ID 			= "vpn_status_broadcast";
	public static final String VPN_STATUS_UPDATE				= "vpn_status_update";
	/**
	 * Also used as the name of the shared preferences file in getExpireDate and
	 * getApplicationValidHours.
	 */
	public static final String PACKAGE_NAME 					= "com.solravo";
	public static final String COM_MOVO_APP 					= "com.solravo";
	/**
	 * Web fallback used by openPlaystore when no app handles the MARKET_DETAILS URI; the package
	 * name is appended after "id=".
	 */
	public static final String GOOGLE_PLAY_URL 					= "https://play.google.com/store/apps/details?id=";
	public static final String MARKET_DETAILS 					= "market://details?id=";
	/**
	 * PEM markers that bound a certificate block inside the VPN configuration.
	 */
	public static final String BEGIN_CERTIFICATE 				= "-----BEGIN CERTIFICATE-----";
	public static final String END_CERTIFICATE 					= "-----END CERTIFICATE-----";
	/**
	 * Closes the <ca> block that getRemoteFileData leaves open at the end of its text.
	 */
	public static final String CERTIFICATE_END_TAG				= "\n</ca>";
    public static final String LOCATION_UPDATE					= "location_update";
    // The manifest's signature permission a "location_update" receiver asks of its senders: this app alone.
    public static final String LOCATION_UPDATE_PERMISSION		= "io.cordova.publifon.permission.LOCATION_UPDATE";
    public static final String SAVE_CERTIFICATE_LOCK			= "saveCertificateLock";
	public static final String NO_COORDINATES					= "No hay coordenadas.";
	public static final String VPN_DISCONNECTION_COUNTER		= "vpnDisconectionCounter";
	public static final String LOCATION_NOT_FOUND				= "Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.";
	public static final String IS_FIRST_TIME   					= "IsFirstTime";
	public static final String APP_NOT_INSTALLED 				= "La aplicación no esta instalada";
	public static final String TUTORIAL 						= "tutorial";
	public static final String COMBO_SUCCESS_EXTRA 				= "y llamadas gratis";
	public static final String HAS_ACCPETED_TERMS 				= "hasAcceptedTerms";
	public static final String IS_USER_NOTIFIED_OF_COUPON_EXPIRATION  = "isUserNotifiedOfCouponExpiration";
	public static final String DATOS_SPONSOR_MESSAGE  			= "Te regala datos ilimitados";
	
	/**
	 * Must stay declared above the URL fields below. Their initializers call getDatosBaseUrl and
	 * getVozBaseUrl, which switch on this field, and switching on a still-null enum throws.
	 */
	public static Enviroments ENVIROMENT = Enviroments.PRODUCTION;

	/**
	 * These final URLs are fixed once at class load; changing ENVIROMENT later, or calling
	 * reloadURLs, leaves them pointing at the first environment.
	 */
	public static final String VALIDATION_URL					=  getDatosBaseUrl() + "/api/validate/";
	public static final String WALLIA_URL	 					=  getDatosBaseUrl() + "/api/wallia/redeem";
	public static final String CHECK_QR_URL	 					=  getDatosBaseUrl() + "/api/coupon/check_new";
	public static final String SET_PHONES_URL	 				=  getDatosBaseUrl() + "/api/emergency/set-phones";
	public static final String SEND_WHATSAPP					=  getDatosBaseUrl() + "/api/emergency/send-message";
	public static final String STATUS_BE						=  getDatosBaseUrl() + "/api/emergency/getStatusBE/";
	public static final String EMERGENCY_SERVICE				=  getDatosBaseUrl() + "/api/emergency/services/";
	public static final String DEVICE_TOKEN  					= "deviceToken";
	public static final String JSON_MESSAGE 					= "message";
	public static final String JSON_STATUS 						= "status";
	public static final String JSON_PASSWORD 					= "password";
	public static final String JSON_USERNAME 					= "username";
	/**
	 * The JSON_* keys match the field names of the redemption response, but getCouponObject spells
	 * the same keys as literals, so renaming a field means changing both places.
	 */
	public static final String JSON_SERVERS 					= "servers";
	public static final String JSON_SERVERS_NAME 				= "name";
	public static final String JSON_SERVERS_REMOTE 				= "remote";
	public static final String JSON_SERVERS_PORT 				= "port";
	public static final String JSON_SERVERS_CA_CERT 			= "ca_cert";
	public static final String JSON_APPLICATIONS 				= "applications";
	public static final String JSON_APPLICATIONS_ID 			= "id";
	public static final String JSON_APPLICATIONS_NAME 			= "name";
	public static final String JSON_APPLICATIONS_PACKAGES 		= "package_names";
	public static final String JSON_APPLICATIONS_MB_MAX 		= "mb_max";
	public static final String JSON_APPLICATIONS_HOURS 			= "hours";
	public static final String JSON_APPLICATIONS_LOGO_URL 		= "logo";
	public static final String JSON_APPLICATIONS_URLS 			= "urls";
	public static final String JSON_APPLICATIONS_ANDROID_PACKAGES 		= "android_package_names";
	public static final String JSON_APPLICATIONS_ANDROID_OS		= "android";
	public static final String JSON_COMPANY 					= "company";
	public static final String JSON_COMPANY_NAME 				= "name";
	public static final String JSON_COMPANY_LOGO_URL 			= "logo";
	public static final String JSON_CAMPAIGN 					= "campaign";
	public static final String JSON_CAMPAIGN_ID 					= "id";
	public static final String JSON_CAMPAIGN_NAME 				= "name";
	public static final String JSON_CAMPAIGN_START_DATE 		= "start_date";
	public static final String JSON_CAMPAIGN_END_DATE 			= "end_date";
	public static final String JSON_CAMPAIGN_START_DATE_ES		= "start_date_es";
	public static final String JSON_CAMPAIGN_END_DATE_ES 		= "end_date_es";
	public static final String JSON_CAMPAIGN_MB_MAXIMUM 		= "mb_maximum";
	public static final String JSON_CAMPAIGN_MEDIA_TYPE 		= "media_type";
	public static final String JSON_CAMPAIGN_MEDIA_URL 			= "media";
	public static final String JSON_CAMPAIGN_BACKGROUND_COLOR 	= "background_color";
	public static final String JSON_CAMPAIGN_TEXT_COLOR 		= "text_color";
	public static final String JSON_CAMPAIGN_ACCENTUATION_COLOR	= "accentuation_color";
	public static final String JSON_CAMPAIGN_TERMS_CONDITIONS 	= "terms_conditions";
	public static final String JSON_RESPONSE 					= "jsonResponse";
	public static final String JSON_DATA_VPN 					= "data_vpn";
	
	// claves generales del app
	public static final String SWITCH_TUTORIAL 					= "switchTutorial";
	public static final String SPONSOR_LOGO_IMAGE 				= "sponsorLogoImage";
	
	// alert dialog
	public static final String AVISO 								= "Aviso";	
	public static final String ALERT_TITLE 							= "Para validar tu cupón...";		
	public static final String VPN_ALERT_TITLE 						= "Para utilizar el servicio...";
	public static final String PUBLIFON_DATOS 						= "Enlaza Datos";

	// preguntas frecuentes - voz
	public static final String QUESTION_V_1 	= "1. ¿Cómo puedo hacer una llamada gratuita?";
	public static final String QUESTION_V_2 	= "2. ¿Dónde encuentro las instrucciones de marcado?";
	public static final String QUESTION_V_3 	= "3. ¿Desde qué celular puedo realizar las llamadas gratuitas?";
	public static final String QUESTION_V_4 	= "4. ¿Debo tener saldo en mi celular para realizar una llamada?";
	public static final String QUESTION_V_5 	= "5. ¿A dónde puedo llamar con este beneficio?";
	public static final String QUESTION_V_6 	= "6. ¿Por qué se corta la llamada a los 10 minutos?";
	public static final String QUESTION_V_7 	= "7. ¿Cuánto tiempo tengo para hacer llamadas ilimitadas?";
	public static final String QUESTION_V_8 	= "8. ¿Qué puedo hacer para seguir hablando si mi código ya expiró?";
	public static final String QUESTION_V_9 	= "9. ¿Puedo hacer llamadas fuera de México?";
	public static final String QUESTION_V_10 	= "10. ¿Puedo acumular los códigos de llamadas ilimitadas?";
	public static final String QUESTION_V_11 	= "11. ¿Qué vigencia tiene esta promoción?";
	public static final String ANSWER_V_1 		= "Debes descargar la APP Enlaza desde la librería que te corresponda, ya sea GOOGLE PLAY o APP STORE. Al abrir la APP deberás ingresar el código de tu promoción y posteriormente tu número celular. Al validar tu cupón, serás beneficiado con llamadas ilimitadas gratuias y en tu pantalla principal tendrás dos opciones de marcado “LLAMAR” y “CONTACTOS”.\nSi quieres marcar desde tus contactos, solo debes presionar el nombre de la persona a la que le quieres marcar, si eliges marcar manualmente, en el teclado debes marcar a 10 dígitos si el número es celular o fijo NACIONAL, pero si tu llamada es al extranjero, deberás marcar 00 + clave de país + clave de ciudad + número. Al marcar, cualquiera que sea la forma que elijas, recibirás una llamada, al contestarla se enlazará a la persona que le marcaste.\n*Asegúrate de aceptar que la aplicación tenga acceso a tu libreta telefónica.";
	public static final String ANSWER_V_2 		= "Dentro de la pantalla principal deberás ir al menú de opciones (parte superior derecha de la pantalla), encontrarás una opción llamada “Tutorial” y en ella podrás encontrar, entre otra información, la forma de marcar.";
	public static final String ANSWER_V_3 		= "Desde cualquier SMARTPHONE con sistema operativo IOS o ANDROID, con línea celular mexicana activa, con Telcel, Movistar o AT&T, sin importar si el plan es de prepago o de post pago.";
	public static final String ANSWER_V_4 		= "No, no es necesario contar con SALDO, WIFI o DATOS MÓVILES, solo necesita WIFI, DATOS o saldo suficiente para descargar la app, y podrás hacer uso del beneficio siempre y cuando tu código esté vigente.";
	public static final String ANSWER_V_5 		= "A celulares y fijos en México, EUA, Canadá, Alemania, Corea Del Sur, Francia, Italia, Puerto Rico, Argentina, Croacia, Grecia, Japón, R. Checa, Austria, Dinamarca, Holanda, Latvia, Rumania, Brasil, Eslovaquia, Hong Kong, Luxemburgo, Rusia, Canadá, Eslovenia, Hungría, Malta, Singapur, Chile, España, India, N. Zelanda, Suecia, China, Estonia, Inglaterra, Perú, Suiza, Cd. Vaticano, Irlanda, Polonia, Tailandia, Colombia, Finlandia, Israel, Portugal, Venezuela.";
	public static final String ANSWER_V_6 		= "El beneficio de llamadas ilimitadas está programado para funcionar de esta forma, pero puedes volver a llamar cuantas veces quieras siempre y cuando tu código esté vigente.";
	public static final String ANSWER_V_7 		= "Depende de las condiciones de tu promoción, las cuáles las podrás consultar en los Términos y Condiciones que se encuentran en el menú de la APP.";
	public static final String ANSWER_V_8 		= "Deberás ingresar otro código premiado de alguna promoción en curso.";
	public static final String ANSWER_V_9 		= "No, el servicio solamente se puede usar dentro de la República Mexicana.";
	public static final String ANSWER_V_10 		= "No, el código deberá expirar o suspenderse de manera manual para poder ingresar un nuevo código.";
	public static final String ANSWER_V_11 		= "Consultar en Términos y Condiciones.";

	// preguntas frecuentes - whatsapp
	public static final String QUESTION_W_1 	= "1. ¿Cómo puedo tener whatsapp gratis?";
	public static final String QUESTION_W_2 	= "2. ¿Puedo hacer llamadas por whatsapp?";
	public static final String QUESTION_W_3 	= "3. ¿Puedo mandar videos?";
	public static final String QUESTION_W_4 	= "4. ¿Qué puedo hacer para seguir usando whatsapp gratis si mi código ya expiró?";
	public static final String QUESTION_W_5 	= "5. ¿Dónde encuentro las instrucciones del servicio?";
	public static final String QUESTION_W_6 	= "6. ¿Debo tener saldo en mi celular para usar WhatsApp?";
	public static final String QUESTION_W_7 	= "7. ¿Por qué debo tener activado el botón/servicio de datos de mi celular?";
	public static final String QUESTION_W_8 	= "8. ¿Puedo utilizar el servicio de WhatsApp fuera de México?";
	public static final String QUESTION_W_9 	= "9. ¿Al ingresar un código de WhatsApp, tengo datos para navegar en otras aplicaciones o internet?";
	public static final String ANSWER_W_1 		= "Debes descargar la APP Enlaza desde la librería que te corresponda, ya sea GOOGLE PLAY o APP STORE. Al abrir la APP deberás ingresar el código de tu promoción y posteriormente tu número celular. Al validar tu cupón, si tienes el beneficio de WHATSAPP, se abrirá una pantalla personalizada donde se muestra tu beneficio de WhatsApp. Puedes ingresar a whatsapp desde la APP ENLAZA o directamente desde la APP WHATSAPP, solo debes asegurarte de que el switch que se encuentra en la parte superior de la pantalla mencionada\nanteriormente, se encuentre activo. Este switch se desactiva cada 10 minutos, así que deberás asegurarte que esté activo cada vez que quieras hacer uso de tu servicio.\nNota: Cuando el usuario tenga iPhone, además de seguir los pasos anteriores, deberá descargar la aplicación Enlaza Connect, y activar desde aquí el servicio de datos, deberás mantener ambas aplicaciones descargadas.";
	public static final String ANSWER_W_2 		= "Los servicios incluidos dependen de cada promoción, esto lo podrás checar en los Términos y Condiciones.";
	public static final String ANSWER_W_3 		= "Los servicios incluidos dependen de cada promoción, esto lo podrás checar en los Términos y Condiciones.";
	public static final String ANSWER_W_4 		= "Deberás ingresar un nuevo código, de alguna promoción vigente.";
	public static final String ANSWER_W_5 		= "Dentro de la pantalla principal deberás ir al menú (parte superior derecha de la pantalla), encontrarás una opción llamada “Tutorial” y en ella podrás ver la forma de utilizar el servicio.";
	public static final String ANSWER_W_6 		= "No, no es necesario contar con SALDO, WIFI o DATOS MÓVILES, solo necesita WIFI, DATOS o SALDO SUFICIENTE para descargar la app, siempre y cuando tu código esté vigente.";
	public static final String ANSWER_W_7 		= "Deberá estar activado para que puedan ser transmitidos los datos a tu celular, de esta forma puedas hacer uso del servicio, es importante señalar que esto no consume datos de tu saldo, asegúrate siempre que quieras usar el servicio, de activar el switch que viene en la parte superior de la pantalla principal, de esta forma el beneficio será totalmente gratis.";
	public static final String ANSWER_W_8 		= "No, el servicio solamente se puede usar dentro de la República Mexicana.";
	public static final String ANSWER_W_9 		= "No, el código únicamente es para utilizar la aplicación de WhatsApp.";
	
	public static boolean isConnected   = true;

	/**
	 * Non-final so that reloadURLs can rebuild them after ENVIROMENT or the backend.url property
	 * changes.
	 */
	public static String SUSPEND_BASE_URL  		  = getDatosBaseUrl() + "/api/coupon/suspend/";
	public static String EXPIRE_BASE_URL   		  = getDatosBaseUrl() + "/api/coupon/expire/";
	public static String REDEEM_BASE_URL   		  = getDatosBaseUrl() + "/api/coupon/redeem/";
	public static String CREATE_API_TOKEN  		  = getDatosBaseUrl() + "/api/coupon/token/create";
	public static String VERIFY_COUPON_TYPE_URL	  = getDatosBaseUrl() + "/api/coupon/check/";		
	/**
	 * reloadURLs does not reassign this one, so it keeps the base chosen at class load.
	 */
	public static String DOWNLOAD_LOGO_URL 		  = getDatosBaseUrl() + "/download/campaigns/";

	//V O Z  -- > OTROS 

	public static String LOGIN_VOZ 				    = backendUrl("https://" + getVozBaseUrl()) + "/v3_beta/secciones/POST_ValidateCouponV2.php";	
	/**
	 * The scheme and host go through backendUrl, so a backend.url override replaces the whole host
	 * and keeps only the path that follows.
	 */
	public static String CHECK_IMAGE_VOZ 		    = backendUrl("https://" + getVozBaseUrl()) + "/v3_beta/secciones/POST_getImageFromCoupon.php";
	public static String MAKE_CALL_VOZ 			    = backendUrl("https://" + getVozBaseUrl()) + "/v3_beta/secciones/POST_MakeCall.php";
	/**
	 * Under an override the "api." subdomain is replaced too, so this URL and LOGIN_VOZ then share
	 * one host.
	 */
	public static String CHECK_COUPON_VOZ 		    = backendUrl("https://api."+ getVozBaseUrl()) + "/api/check-coupon/";
	/**
	 * Like DOWNLOAD_LOGO_URL, this one is not reassigned by reloadURLs.
	 */
	public static String GET_IMAGE_VOZ 			    = backendUrl("https://"+ getVozBaseUrl()) + "/v3_beta/secciones/home/";


	//Messages Voz
	public static final String TEN_DIGITS 								 = "El número debe contener 10 digitos: Lada + Teléfono";
	public static final String SELECCION_VOZ_SPONSOR_MESSAGE 			 = "Te regala llamadas ilimitadas";
	public static final String VOZ_SPONSOR_MESSAGE 						 = "Tu servicio de llamadas ilimitadas ha sido activado, cuentas con ";

	public enum Enviroments {DEBUG, PRE_PRODUCTION, PRODUCTION,};

	/**
	 * Written in the same WIDTHxHEIGHT form that getScreenResolution returns, so the two strings
	 * can be compared directly.
	 */
	public static final String screenSize = "240x320";
	/**
	 * Lower-case like the output of getDeviceName, so it can be compared with that text.
	 */
	public static final String smallPhoneModel = "micromax q301";
	/**
	 * Static buffer; getRemoteFileData builds a local variable of the same name and leaves this
	 * field untouched.
	 */
	public static String fileData = "";

	private WifiManager wifiManager;

	/**
	 * Picks the data-service base for the current ENVIROMENT and then lets backendUrl replace it
	 * when the backend.url property is set. The default branch only guards against enum values not
	 * listed.
	 */
	public static String getDatosBaseUrl () {
		String url;
		switch (ENVIROMENT) {
		case DEBUG:
			url = "https://crm.sandbox.backend.example";
			break;
		case PRE_PRODUCTION:
			url = "http://preprod.backend.example";
			break;
		case PRODUCTION:
			url = "https://crm.backend.example";
			break;
		default:
			url = "https://crm.sandbox.backend.example";
		}

		return  backendUrl(url);
	}

	/** The system property backend.url (e.g. http://127.0.0.1:8089), when set, replaces a written scheme and host. */
	public static String backendUrl(String written) {
		String url = System.getProperty("backend.url");
		return url == null ? written : url.replaceAll("/+$", "");
	}

	public static String getVozBaseUrl() {
		String baseUrl = "";
		switch (Utils.ENVIROMENT) {
		case PRODUCTION:
			baseUrl = "voice.example";
			break;
		default:
			baseUrl = "sandbox.voice.example";
		}
		return baseUrl;
	}





	/**
	 * Builds the opening of a sentence for SUSPEND or EXPIRE; the caller must append the date text
	 * after the trailing space.
	 */
	public static String couponFinishedAt(String couponState){ return "El cupón " + couponState + " el "; }

	/**
	 * Spanish month names such as "enero" are written and parsed under this locale. Every date
	 * pattern here must use it, or stored strings stop parsing.
	 */
	public static final Locale SPANISH_LOCALE =  new Locale("es", "ES");

	/**
	 * Rejects only the empty string, with a toast; text made only of spaces passes as a coupon.
	 */
	public static boolean couponFieldCheck(Context context, String coupon) 
	{
		if(coupon.isEmpty())
		{
			Toast.makeText(context, "Debes introducir un cupón válido" , Toast.LENGTH_SHORT).show();			
			return false;
		}
		return true;
	}

	/**
	 * Any non-zero alert shows the no-connection toast on failure, while 0 keeps the check silent.
	 */
	public static boolean networkCheck(int alert, Context c){

		boolean result = false; 
		try {

			NetTask task = new NetTask();
			// get() waits for the task's result, so the calling thread blocks until the check
			// ends. Any exception, interruption included, leaves result at false.
			result = task.execute(PING_URL).get();

		} catch (Exception e) { e.printStackTrace(); }
		Log.i("networkCheck", "result: " + result);
		if (result == false && alert != 0 )
			Toast.makeText(c, Utils.CHECK_INTERNET_CONNECTION, Toast.LENGTH_SHORT).show();

		return result;
	}


	/**
	 * Returns true only when a network whose type name is exactly "WIFI" is connected; a connected
	 * mobile network alone returns false and may show the toast.
	 */
	public static boolean isConnectingToInternet(Context _context, boolean showToast){

		ConnectivityManager connectivity = 
				(ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getTypeName().equals("WIFI") && info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}      
		}
		if(showToast)
			Toast.makeText(_context, Utils.CHECK_INTERNET_CONNECTION, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Reports whether the active network, of any type, is connected; no active network counts as
	 * offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		Log.i("isNetworkAvailable", "networkInfo != null && networkInfo.isConnected() " +  String.valueOf(activeNetworkInfo != null && activeNetworkInfo.isConnected()));
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Reads whether the Wi-Fi radio is switched on, not whether it is connected to anything.
	 */
	public static boolean checkOnlineState(Context context) {
		WifiManager w_man = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return w_man.isWifiEnabled();
	}

	public static boolean isWifiConnected(Context context) {
		// Any non-production environment reports no Wi-Fi connection, so callers gating on this
		// never block in DEBUG or PRE_PRODUCTION.
		if(Utils.ENVIROMENT != Enviroments.PRODUCTION)
			return false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi != null && mWifi.isConnected();
	}

	/**
	 * An empty response returns a fresh model without parsing. Otherwise the sections are filled
	 * in order: status, data_vpn, company, campaign, servers, applications.
	 */
	public static RedeemedCouponModel getCouponObject(String jsonResponce){
		if(jsonResponce.isEmpty())
			return new RedeemedCouponModel();
		RedeemedCouponModel redeemedCoupon = new RedeemedCouponModel();
		try {
			// Missing keys or wrong JSON types throw JSONException, which is caught below, so the
			// model comes back with only the sections set before the failure. A numeric field that
			// is not a number throws NumberFormatException, which is not caught here and reaches
			// the caller.
			JSONObject jsonObject = new JSONObject(jsonResponce);
			// parsing elements
			String jsonStatus = jsonObject.getString("status");
			String jsonMessage = jsonObject.getString("message");
			// Boolean.valueOf is true only for "true", ignoring case; any other status text yields
			// false.
			redeemedCoupon.setStatus(Boolean.valueOf(jsonStatus));
			redeemedCoupon.setMessage(jsonMessage);
			//========================
			// parsing data_vpn
			JSONObject dataVpn = jsonObject.getJSONObject("data_vpn");
			String username = dataVpn.getString("username");
			String password = dataVpn.getString("password");
			redeemedCoupon.setDataVPN(new DataVPN(username, password));
			//========================

			// parsing company
			JSONObject company = jsonObject.getJSONObject("company");
			String companyName = company.getString("name");
			String companyLogoUrl = company.getString("logo");
			redeemedCoupon.setCompany(new Company(companyName, companyLogoUrl));
			//========================

			// parsing campaign
			JSONObject campaign = jsonObject.getJSONObject("campaign");
			// Numeric campaign and server fields are read as text with getString and then parsed.
			int id = Integer.valueOf(campaign.getString("id"));
			String name = campaign.getString("name");
			String startDate = campaign.getString("start_date");
			String endDate = campaign.getString("end_date");
			String startDateEs = campaign.getString("start_date_es");
			String endDateEs = campaign.getString("end_date_es");
			long mbMaximum = Long.valueOf(campaign.getString("mb_maximum"));
			String mediaType = campaign.getString("media_type");
			String mediaURL = campaign.getString("media");
			String backgrounColor = campaign.getString("background_color");
			String textColor = campaign.getString("text_color");
			String accentuationColor = campaign.getString("accentuation_color");
			String termsAndConditions = campaign.getString("terms_conditions");
			redeemedCoupon.setCampaign(new Campaign(id, name, startDate, endDate,
					startDateEs, endDateEs, mbMaximum, mediaType, mediaURL,
					backgrounColor, textColor, accentuationColor, termsAndConditions));
			//========================

			// parsing server
			JSONObject server = jsonObject.getJSONObject("servers");
			String serverName = server.getString("name");
			String serverRemote = server.getString("remote");
			int serverPort = Integer.parseInt(server.getString("port"));
			String serverCaCert = server.getString("ca_cert");
			redeemedCoupon.setServer(new Servers(serverName, serverRemote, serverPort, serverCaCert));

			JSONArray applications = null;
			// When application_groups is present, only its first group's applications are used and
			// the top-level applications key is ignored. An empty group array throws at
			// getJSONObject(0) and leaves the application list unset.
			if(jsonObject.has("application_groups")){
				JSONArray application_groups = jsonObject.getJSONArray("application_groups");
				JSONObject application_group = application_groups.getJSONObject(0);
				applications = application_group.getJSONArray("applications");
			}else{
				applications = jsonObject.getJSONArray("applications");
			}

			// parsing applications
			ArrayList<Applications> applicationList = new ArrayList<>();
			for (int i = 0; i < applications.length(); i++) {

				JSONObject json = applications.getJSONObject(i);

				int appId = Integer.valueOf(json.getString("id"));
				String appName = json.getString("name"); 
				int appHours = Integer.valueOf(json.getString("hours"));
				int appMbMax = Integer.valueOf(json.getString("mb_max")); 
				String applogoURL = json.getString("logo");
				// The Android package names arrive as one comma-separated string and are split by
				// getApplicationPackages.
				String appPackages = json.getString("android_package_names");
				//========================

				// add application to list
				applicationList.add(new Applications(appId, appName, appHours, appMbMax, applogoURL, 
						getApplicationPackages(appPackages)
						));
			}
			redeemedCoupon.setApplications(applicationList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return redeemedCoupon;
	}


	/**
	 * Splits on commas without trimming, so "a, b" yields "a" and " b". Empty input yields an
	 * empty array, and split drops trailing empty pieces, so "a,b," gives two entries.
	 */
	public static String[] getApplicationPackages(String applicationPackages){
		if(!applicationPackages.isEmpty())
			return applicationPackages.split(",");
		else
			return new String[0];
	}

	// here we get the TOTAL amount of hours that this coupon has
	public static int getTotalCouponHrs(RedeemedCouponModel redeemedCoupon) {
		// Keeps the largest hours value among the applications rather than adding them up. For
		// hours 24, 72 and 48 the result is 72, and an empty list gives 0.
		int hrs = 0;
		for(int i = 0; i < redeemedCoupon.getApplications().size(); i++){
			if(redeemedCoupon.getApplications().get(i).getHours() > hrs)
				hrs = redeemedCoupon.getApplications().get(i).getHours();
		}
		return hrs;
	}

	/**
	 * Calls getters on the company, data VPN, campaign, server and application sections without
	 * checks, so it expects a model whose every section was filled by getCouponObject.
	 */
	public static void printCouponInfo(RedeemedCouponModel jsonCoupon){
		Log.i("COUPON ", "status: " + String.valueOf(jsonCoupon.isStatus()));
		Log.i("COUPON ", "message: " + jsonCoupon.getMessage());

		// print company
		Log.i("COUPON ", "company name: " + jsonCoupon.getCompany().getName());
		Log.i("COUPON ", "company logoURL: " + jsonCoupon.getCompany().getLogoURL());
		//========================

		// print dataVPN
		Log.i("COUPON ", "Data vpn username: " + jsonCoupon.getDataVPN().getUsername());
		// The password is kept out of the log, while the username and the CA certificate below are
		// logged as they are.
		Log.i("COUPON ", "Data vpn password: <hidden>");
		Log.i("COUPON ", "Data vpn company name: " + jsonCoupon.getCompany().getName());
		Log.i("COUPON ", "Data vpn company logo: " + jsonCoupon.getCompany().getLogoURL());
		//========================

		// print campaign
		Log.i("COUPON ", "Campaign id: " + jsonCoupon.getCampaign().getId());
		Log.i("COUPON ", "Campaign name: " + jsonCoupon.getCampaign().getName());
		Log.i("COUPON ", "Campaign start date: " + jsonCoupon.getCampaign().getStartDate());
		Log.i("COUPON ", "Campaign end date: " + jsonCoupon.getCampaign().getEndDate());
		Log.i("COUPON ", "Campaign start date es: " + jsonCoupon.getCampaign().getStartDateEs());
		Log.i("COUPON ", "Campaign end date es: " + jsonCoupon.getCampaign().getEndDateEs());
		Log.i("COUPON ", "Campaign mb max: " + jsonCoupon.getCampaign().getMbMaximum());
		Log.i("COUPON ", "Campaign media type: " + jsonCoupon.getCampaign().getMediaType());
		Log.i("COUPON ", "Campaign mediaURL: " + jsonCoupon.getCampaign().getMediaURL());
		Log.i("COUPON ", "Campaign backgroundColor: " + jsonCoupon.getCampaign().getBackgrounColor());
		Log.i("COUPON ", "Campaign textColor: " + jsonCoupon.getCampaign().getTextColor());
		Log.i("COUPON ", "Campaign accentuationColor: " + jsonCoupon.getCampaign().getAccentuationColor());
		//========================

		// print server
		Log.i("COUPON ", "Servers server name: " + jsonCoupon.getServer().getName());
		Log.i("COUPON ", "Servers server remote: " + jsonCoupon.getServer().getRemote());
		Log.i("COUPON ", "Servers server port: " + jsonCoupon.getServer().getPort());
		Log.i("COUPON ", "Servers server ca cert: " + jsonCoupon.getServer().getCaCert());
		//========================

		// print applications
		for(Applications app: jsonCoupon.getApplications()){
			Log.i("COUPON ", "Application id: " + app.getId());
			Log.i("COUPON ", "Application name: " + app.getName());
			Log.i("COUPON ", "Application hours: " + app.getHours());
			Log.i("COUPON ", "Application mb max: " + app.getMbMax());
			Log.i("COUPON ", "Application logoURL: " + app.getLogoURL());
			String[] appPackages = app.getApplicationPackages();
			for(String s: appPackages){
				Log.i("COUPON","Application applicationPackages: " + s);
			}
		}
		//========================

	}

	public static void setSwitchColor(SwitchCompat s, int checkedid, int uncheckedid) {

		// Alpha 77 out of 255 is about 30% opacity, which gives a faded track behind a checked
		// thumb.
		int checkedIDWithOpacity = Color.argb(77, Color.red(checkedid), Color.green(checkedid), Color.blue(checkedid));

		// A ColorStateList uses the first entry whose states match. The empty state set matches
		// everything, so it must stay last or the checked color would never apply.
		DrawableCompat.setTintList(
				s.getThumbDrawable(),
				new ColorStateList(
						new int[][]{
								new int[]{android.R.attr.state_checked},
								new int[]{}
						},
						new int[]{
								checkedid,
								uncheckedid
						}
						)
				);

		// The unchecked track uses the full checked color while the checked track uses the faded
		// one, so the track is lighter when the switch is on.
		DrawableCompat.setTintList(
				s.getTrackDrawable(),
				new ColorStateList(
						new int[][]{
								new int[]{android.R.attr.state_checked},
								new int[]{}
						},
						new int[]{
								checkedIDWithOpacity,
								checkedid
						}
						)
				);
	}


	/**
	 * Prefixes "Te quedan " to what TimeUtils.toYYYYHHmmssS makes of the millisecond gap. A
	 * missing date gives NO_AVAILABLE_DATES instead.
	 */
	public static String getTimeLeftUntilExpire(Date currentDate, Date expireDate) {
		String expire = "Te quedan ";
		if(expireDate != null && currentDate != null)
		{
			long apiDateInMillis = expireDate.getTime();
			long currentDateInMillis = currentDate.getTime();
			long difference = apiDateInMillis - currentDateInMillis;
			expire += TimeUtils.toYYYYHHmmssS(difference);

			// Checked after the text is built and replaces it entirely. Equal instants are not
			// "after", so a zero gap still shows the countdown text.
			boolean isCouponExpired = currentDate.after(expireDate);
			if(isCouponExpired)
				expire = Utils.SERVICE_HAS_EXPIRED;
		}
		else{
			expire = Utils.NO_AVAILABLE_DATES;
		}
		return expire;
	}

	/**
	 * Strictly later means expired, so the exact expiry instant still counts as valid; a null date
	 * counts as not expired.
	 */
	public static boolean isCouponExpired(Date currentDate, Date finalDate){
		if(finalDate != null && currentDate != null)
			return currentDate.after(finalDate);
		return false;
	}

	/**
	 * Same rule as isCouponExpired, applied to an application's own end date.
	 */
	public static boolean isAppExpired(Date currentDate, Date finalDate){
		if(finalDate != null && currentDate != null)
			return currentDate.after(finalDate);
		return false;
	}

	/**
	 * Parses the shared d-MMMM-yyyy HH:mm:ss Spanish pattern. Empty or unparseable text returns
	 * null, which callers must handle.
	 */
	public static Date getDateFromString(String d){
		Date date = null;
		if(!d.isEmpty()){
			SimpleDateFormat df = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", SPANISH_LOCALE);
			try {
				date = df.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			} return date;
		}else{
			return date;
		}
	}

	/**
	 * Uses the same pattern as getDateFromString and formatToMilis, so its output parses back with
	 * either one.
	 */
	public static String getCurrentDateAndTime(){
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		Locale spanishLocale = SPANISH_LOCALE;
		SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);
		return sdf.format(date);
	}

	/**
	 * Produces the text stored under COUPON_DATE_AND_TIME_REDEMPTION; the format must stay in step
	 * with formatToMilis, which reads it back.
	 */
	public static String getCouponDateAndTimeRedemption(){
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		Locale spanishLocale = SPANISH_LOCALE;
		SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);
		return sdf.format(date);
	}

	/**
	 * The expiry is the earlier of two ends. The coupon end is the later of the data end (now plus
	 * the days and hours given) and the voice end (now plus HOURS_VALID). The campaign end is the
	 * later of the two saved campaign dates, each plus one day. With 1 day, 2 hours and
	 * HOURS_VALID 24, the coupon ends 26 hours from now unless a campaign end comes sooner.
	 */
	public static String getExpireDate(int itotalCouponDays, int totalCouponHrs, Context context) {

		//Calculando los datos.

		SharedPreferences sp = context.getSharedPreferences(Utils.PACKAGE_NAME, 0);
		String formatedDate = "";

		Date date = new Date();
		Locale spanishLocale = SPANISH_LOCALE ;
		SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);

		

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		cal1.add(Calendar.DATE, itotalCouponDays);
		cal1.add(Calendar.HOUR_OF_DAY, totalCouponHrs);
		// Alias of cal1, not a copy; later code only reads it, so the alias is harmless.
		Calendar calCuponDatos = cal1;

		//Calendario - horas de uso de voz.
		Calendar cal = Calendar.getInstance();
		// Overwrites the parameter. The data calendar above has already used the caller's hours,
		// so this line must stay after it.
		totalCouponHrs = sp.getInt(HOURS_VALID, 0);

		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, totalCouponHrs);
		Calendar calCuponVoz = cal;

		// el cupón vence con el mayor de ambos servicios
		if(calCuponDatos.compareTo(calCuponVoz) <= 0){
			cal = calCuponVoz;
		}else{
			cal = calCuponDatos;
		}

		Calendar calCampañaDatos = Calendar.getInstance();
			

			// MMM also parses full month names such as "enero", since SimpleDateFormat accepts
			// either text form when parsing.
			SimpleDateFormat dfo =  new SimpleDateFormat("dd-MMM-yyyy", SPANISH_LOCALE); 
			Calendar c2 = Calendar.getInstance();

			String campaignEndingDate = sp.getString(Utils.CAMPAIGN_EXPIRE_DATE, "01-enero-2999");

			Calendar calCampañaVoz = Calendar.getInstance();
					
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", spanishLocale);
			String expDate = sp.getString("EndingDate", "1970-01-01");

			// Both parses share one try. If EndingDate fails, the campaign-data parse is skipped
			// too and calCampañaDatos stays at the current time; a failed voice parse leaves
			// calCampañaVoz at the current time.
			try {
				calCampañaVoz.setTime(df2.parse(expDate));
				// Parsed dates fall at midnight, so adding one day moves the end to the start of
				// the next day and the whole last day counts.
				calCampañaVoz.add(Calendar.DATE, 1);

				c2.setTime(dfo.parse(campaignEndingDate));
				c2.add(Calendar.DATE, 1);
				calCampañaDatos = c2;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Later of the two campaign ends; a tie takes the voice calendar.
			if(calCampañaDatos.compareTo(calCampañaVoz) <= 0){
				c2 = calCampañaVoz;
			}else{
				c2 = calCampañaDatos;
			}
			
		
		// la fecha final es la menor entre el cupón y la campaña
		Calendar calMin = cal;
		// Earlier of the campaign end and the coupon end; on a tie the campaign value is used.
		if(c2.compareTo(cal) <= 0)
			calMin = c2;
		
		

		Log.d("Expirations", "Campaña datos: " + calCampañaDatos.toString());
		Log.d("Expirations", "Campaña voz: " + calCampañaVoz.toString());
		Log.d("Expirations", "Campaña max: " + c2.toString());
		Log.d("Expirations", "Coupon datos: " + calCuponDatos.toString());
		Log.d("Expirations", "Coupon voz: " + calCuponVoz.toString());
		Log.d("Expirations", "Coupon max: " + cal.toString());
		Log.d("Expirations", "MIN: " + calMin.toString());

		// Formatted in the shared Spanish pattern so that getDateFromString can parse it back.
		formatedDate = sdf.format(calMin.getTime());
		
		Log.d("Expirations", formatedDate);

		return formatedDate;
	}

	/**
	 * Adds the days and then the hours to the given start. A null start gives an empty string
	 * rather than a date.
	 */
	public static String getApplicationExpireDate(Date date, int itotalCouponDays, int totalCouponHrs){

		String formatedDate = "";

		if(date != null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, itotalCouponDays);
			cal.add(Calendar.HOUR_OF_DAY, totalCouponHrs);
		
			Locale spanishLocale = SPANISH_LOCALE;
			SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);
			SimpleDateFormat sdf2 = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);
			formatedDate = sdf.format(cal.getTime());
		}

		return formatedDate;
	}

	/**
	 * Formats epoch milliseconds in the shared pattern; milliseconds are dropped because the
	 * pattern stops at seconds.
	 */
	public static String timestampToFormat(long redemptionTimestamp){
		Locale spanishLocale = SPANISH_LOCALE;
		SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(redemptionTimestamp);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Reverse of timestampToFormat down to the second: a timestamp ending in 123 ms comes back
	 * ending in 000. Empty or unparseable text returns 0, which is the epoch.
	 */
	public static long formatToMilis(String d){
		Locale spanishLocale = SPANISH_LOCALE;
		SimpleDateFormat sdf = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", spanishLocale);
		try {
			Date parsedDate = sdf.parse(d);
			Timestamp ts = new Timestamp(parsedDate.getTime());
			return ts.getTime();
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same arithmetic as getApplicationExpireDate, but the text is split into date and time joined
	 * by " a las ".
	 */
	public static String getApplicationFormattedExpireDate(Date date, int itotalCouponDays, int totalCouponHrs){

		String formatedDate = "";

		if(date != null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, itotalCouponDays);
			cal.add(Calendar.HOUR_OF_DAY, totalCouponHrs);

			Locale spanishLocale = SPANISH_LOCALE ;
			SimpleDateFormat sdfD = new SimpleDateFormat("d-MMMM-yyyy", spanishLocale );
			SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm:ss", spanishLocale );

			formatedDate = sdfD.format(cal.getTime()) + " a las " + sdfT.format(cal.getTime());

		}
		return formatedDate;
	}



	/**
	 * Turns hours into Spanish text: 24 gives "1 día", 30 gives "1 día y 6 hrs", 48 gives "2
	 * días", 50 gives "2 días y 2 hrs", and anything under 24, 0 included, gives "N hrs".
	 */
	public static String getFormatedTotalTime(int totalCouponHrs) {
		String timeToShow = "";
		if(totalCouponHrs == 24)
			timeToShow = String.valueOf(totalCouponHrs / 24) + " día";
		else if((totalCouponHrs / 24) == 1 && totalCouponHrs % 24 != 0)
			timeToShow = String.valueOf(totalCouponHrs / 24) + " día" 
					+ " y " + String.valueOf(totalCouponHrs % 24 + " hrs"); 
		else if((totalCouponHrs / 24) != 0 && totalCouponHrs % 24 == 0)
			timeToShow = String.valueOf(totalCouponHrs / 24 + " días");
		else if((totalCouponHrs / 24) != 0 && totalCouponHrs % 24 != 0)
			timeToShow = String.valueOf(totalCouponHrs / 24) + " días" 
					+ " y " + String.valueOf(totalCouponHrs % 24 + " hrs"); 
		else
			timeToShow = String.valueOf(totalCouponHrs + " hrs");
		return timeToShow;
	}

	/**
	 * Hours an application stays usable from redemption: its own hours, cut short at the end of
	 * the campaign's last day. The cast truncates partial hours.
	 */
	public static int getApplicationValidHours(Applications application, Context context){
		SharedPreferences sp = context.getSharedPreferences(PACKAGE_NAME, 0);
		int validHours = 0;

		// One hour is 3,600,000 ms. Multiplying into a long avoids int overflow for large hour
		// counts.
		long milisInTotalHours = 1 * 60 * 60 * 1000;
		milisInTotalHours *= application.getHours();

		long cupTimestamp = 0;
		String expireDatePivot;
		SimpleDateFormat df2;
		// Application id 33 reads its redemption instant as a stored long and its last day from
		// EndingDate in yyyy-MM-dd. Every other id uses the redemption text and the campaign date
		// in dd-MMM-yyyy.
		if(application.getId() == 33){
			cupTimestamp = sp.getLong(Utils.REDEMPTION_TIMESTAMP,0);
			expireDatePivot = sp.getString("EndingDate", "2999-12-31");
			df2 = new SimpleDateFormat("yyyy-MM-dd", SPANISH_LOCALE);
		}else{
			cupTimestamp = Utils.formatToMilis(sp.getString(Utils.COUPON_DATE_AND_TIME_REDEMPTION,""));
			expireDatePivot = sp.getString(Utils.CAMPAIGN_EXPIRE_DATE, "01-enero-2999");
			df2 = new SimpleDateFormat("dd-MMM-yyyy", SPANISH_LOCALE);
		}

		long cupExpire = cupTimestamp + milisInTotalHours;
		long pivotExpire = 0;

		Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(df2.parse(expireDatePivot));
			Timestamp pivot = new Timestamp(calendar.getTime().getTime());
			// 86,400,000 ms is one day, so subtracting 1 ms moves the pivot from midnight to
			// 23:59:59.999 of that same last day.
			pivot.setTime(pivot.getTime() + 86400000 - 1);
			pivotExpire = pivot.getTime();
		}catch (Exception e){
			e.printStackTrace();
		}
		// el cupón no puede vencer después del último día de la campaña
		if(cupExpire >= pivotExpire)
			cupExpire = pivotExpire;
		// Redeemed at 10:00 with 48 hours on a campaign's last day, the cap gives 13h59m59.999s,
		// which truncates to 13 hours.
		validHours = (int) ((cupExpire - cupTimestamp)/(1000 * 60 * 60));
		return validHours;
	}

	/**
	 * PNG is lossless, so the quality value has no effect. Base64.DEFAULT inserts line breaks, and
	 * the whole encoded string is written to the debug log.
	 */
	public static String encodeTobase64(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);

		byte[] b = baos.toByteArray(); 
		String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

		Log.d("Image Log: ", imageEncoded);
		return imageEncoded;
	}

	/**
	 * Flag 0 is Base64.DEFAULT, which accepts the line breaks that encodeTobase64 adds.
	 * BitmapFactory returns null when the bytes are not an image.
	 */
	public static Bitmap decodeBase64(String input)
	{
		byte[] decodedByte = Base64.decode(input, 0); 
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}


	public static String getRemoteFileData(String _serverId){
		String fileData = "";

		// Builds the VPN client configuration text up to an opening <ca> tag; the caller must
		// append the PEM certificate and CERTIFICATE_END_TAG to close it. _serverId is placed
		// verbatim after "remote", and reneg-sec 432000 is five days in seconds.
		fileData += "client" + "\n" 
				+ "dev tun" + "\n"
				+ "proto tcp" + "\n"
				+ "remote " + _serverId + "\n"
				+ "nobind" + "\n"
				+ "auth-user-pass" + "\n"
				+ "reneg-sec 432000" + "\n"
				+ "resolv-retry infinite" + "\n"
				+ "#ca ca.crt" + "\n"
				+ "verb 1" + "\n"
				+ "<ca>" + "\n";

		return fileData;
	}

	/**
	 * Normalizes to digits only. Ten digits gain the prefix 521, and 11 to 14 digits lose a
	 * leading 044 or 045. Lengths 1, 2 and 5 through 9 become an empty string, while lengths 0, 3,
	 * 4 and 15 or more pass through unchanged.
	 */
	public static String cleanPhoneNumber(String number){
		Log.d("CleanNumber", "Original: " + number);
		String newNumber = number;

		// Keeps only digits, so spaces, dashes, parentheses and a leading plus are all dropped
		// here.
		newNumber = newNumber.replaceAll("\\D","");

		newNumber = newNumber.replaceAll("\\s+","");

		if(newNumber.startsWith("+"))
			newNumber = newNumber.substring(1);

		switch (newNumber.length()){
			case 1:
			case 2:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9: newNumber = "";
				break;
			case 10:
				// For example, "(55) 1234-5678" becomes 5512345678 and then 5215512345678.
				newNumber = "521" + newNumber;
				Log.d("CleanNumber", "New: " + newNumber);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
				// "044 55 1234 5678" has 13 digits and becomes 5512345678. Other 11 to 14 digit
				// numbers fall through to the default branch unchanged.
				if(newNumber.substring(0,3).equals("044") || newNumber.substring(0,3).equals("045")) {
					newNumber = newNumber.substring(3);
					Log.d("CleanNumber", "New: " + newNumber);
					break;
				}
			default:
				Log.d("CleanNumber", "New: " + newNumber);
				break;
		}
		return newNumber;
	}

	/**
	 * Returns true when the installed version is at least the server's version. Components are
	 * compared as numbers from left to right, and the first difference decides, so 1.10 beats 1.9.
	 */
	public static boolean isLatestAppVersion(String serverVersion, Context c){
		PackageInfo pInfo = null;
		try {
			pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		boolean isLatest = false;
		String[] appVersion, minVersion;
		if(serverVersion == "0.0.0")
			serverVersion = version;
		Log.d("AppVersion","Server:" + serverVersion + " - App: " + version);
		// Pattern.quote is needed because split takes a regex, and a bare "." would match every
		// character.
		appVersion = version.split(Pattern.quote("."));
		minVersion = serverVersion.split(Pattern.quote("."));

		int range = minVersion.length < appVersion.length ? minVersion.length : appVersion.length;

		for (int i = 0; i< range; i++){
			if(Integer.valueOf(appVersion[i]) < Integer.valueOf(minVersion[i]))
				return false;
			else if(Integer.valueOf(appVersion[i]) > Integer.valueOf(minVersion[i]))
				return true;
		}
		// When all shared components are equal, a server version with more components wins: app
		// 1.2 against server 1.2.0 returns false, while app 1.2.1 against server 1.2 returns true.
		if(minVersion.length > appVersion.length)
			isLatest = false;
		else
			isLatest = true;

		return isLatest;
	}

	public static void openPlaystore(Activity a){

		// Dialogs must be built and shown on the UI thread, so this can be called from a
		// background thread.
		a.runOnUiThread(() -> {
			AlertDialog.Builder alert = new AlertDialog.Builder(a);
			alert.setTitle(Utils.AVISO) //title
					.setMessage(Utils.OLD_APP_VERSION_MESSAGE)
					.setPositiveButton(R.string.accept, (dialog, which) -> {

                        String appName = a.getPackageName();//your application package name
                        try {
                            a.startActivity(  new Intent(  Intent.ACTION_VIEW, Uri.parse( Utils.MARKET_DETAILS +  appName  )));

                        } catch (ActivityNotFoundException anfe) {
                            a.startActivity(  new Intent(Intent.ACTION_VIEW,    Uri.parse( Utils.GOOGLE_PLAY_URL +  appName  )));

                        }
                    });
			alert.show();
		});

	}

	/**
	 * Rebuilds the mutable URLs from the current ENVIROMENT and backend.url; call it after
	 * changing either. The final URL constants, DOWNLOAD_LOGO_URL and GET_IMAGE_VOZ keep their
	 * class-load values.
	 */
	public static final void reloadURLs() {
		SUSPEND_BASE_URL = getDatosBaseUrl() + "/api/coupon/suspend/";
		EXPIRE_BASE_URL = getDatosBaseUrl() + "/api/coupon/expire/";
		REDEEM_BASE_URL = getDatosBaseUrl() + "/api/coupon/redeem/";
		CREATE_API_TOKEN = getDatosBaseUrl() + "/api/coupon/token/create";
		VERIFY_COUPON_TYPE_URL = getDatosBaseUrl() + "/api/coupon/check/";

		LOGIN_VOZ = backendUrl("https://" + getVozBaseUrl()) + "/v3_beta/secciones/POST_ValidateCouponV2.php";
		CHECK_IMAGE_VOZ = backendUrl("https://" + getVozBaseUrl()) + "/v3_beta/secciones/POST_getImageFromCoupon.php";
		MAKE_CALL_VOZ = backendUrl("https://" + getVozBaseUrl()) + "/v3_beta/secciones/POST_MakeCall.php";
		CHECK_COUPON_VOZ = backendUrl("https://api." + getVozBaseUrl()) + "/api/check-coupon/";
	}

    /**
     * Shows the Wi-Fi-off layout in a styled dialog whose accept button only dismisses it; nothing
     * here changes the Wi-Fi state.
     */
    public static void showWifiDialog(final Activity a) {
        // Create custom dialog object
        final Dialog dialog = new Dialog(a, R.style.AlertDialogStyle);
        // Inflate the Wi-Fi off layout
        View view = a.getLayoutInflater().inflate(R.layout.dialog_wifi_off, null);

        Button acceptButton = view.findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Any non-zero stored value means airplane mode is on, and a missing setting defaults to 0,
     * meaning off.
     */
    public static boolean isAirplaneModeOn(Context context) {

        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

	/**
	 * Returns WIDTHxHEIGHT in pixels, for example "240x320", which matches the form of screenSize.
	 */
	public static String getScreenResolution(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		return String.valueOf(outMetrics.widthPixels) + "x" + String.valueOf(outMetrics.heightPixels);
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test is case-sensitive. Manufacturer "Acme" with model "Acme X1" gives "acme
		// x1", but "ACME" with "Acme X1" gives "acme acme x1".
		if (model.startsWith(manufacturer)) {
			return model.toLowerCase();
		} else {
			return manufacturer.toLowerCase() + " " + model.toLowerCase();
		}
	}

}
