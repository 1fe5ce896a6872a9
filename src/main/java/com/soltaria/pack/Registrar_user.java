/*
 * Sends a new user's name, email and password to a web service and returns the number the service
 * assigns. registrar copies its arguments into static fields, and EnviarDatos posts them as a
 * URL-encoded form tagged "registro_usuario". It then reads the JSON reply and takes "NUM" from
 * the first element of its "usuario" array. It returns null when the reply has no body, the JSON
 * lacks that shape, or an IOException occurs. The HTTP client is closed once the request finishes.
 */
package com.soltaria.pack;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registrar_user {
		 /**
		  * Created with the object and closed by EnviarDatos, so each instance serves one request;
		  * Registro builds a new instance per submission.
		  */
		 AndroidHttpClient httpclient=AndroidHttpClient.newInstance("Android");
		 /**
		  * Static, so the values are shared by every instance; registrar overwrites them before
		  * each send.
		  */
		 static String mssg="false",con,nom,email;
	
	
	/**
	 * Performs blocking network I/O, which is why Registro calls it from a worker thread.
	 */
	public String registrar(String nom,String email,String con)
		{
		
		Registrar_user.con=con;
		Registrar_user.nom=nom;
		Registrar_user.email=email;
		return EnviarDatos();
		}
		private String EnviarDatos()
		{
			String tc = null;
			try
			{
			  HttpParams httpParameters = new BasicHttpParams();
		         HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		         HttpProtocolParams.setContentCharset(httpParameters, "utf8");
		         HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
		 		HttpConnectionParams.setSoTimeout(httpParameters, 10);
		 		HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
				 List<NameValuePair> postValues =  new ArrayList<NameValuePair>();	
				 postValues.add(new BasicNameValuePair("tag", "registro_usuario"));
				 postValues.add(new BasicNameValuePair("nombre", nom));
				 postValues.add(new BasicNameValuePair("email", email));
				 postValues.add(new BasicNameValuePair("contrasena", con));
				
	             // The four pairs become the URL-encoded request body.
	             httppost.setEntity(new UrlEncodedFormEntity(postValues));       
	             HttpResponse respuesta = httpclient.execute(httppost);
	             HttpEntity entity = respuesta.getEntity();
	                if(entity != null)
	                {
	                    try 
	                    {
	                    	String retSrc = EntityUtils.toString(entity); 
	                    	
	                   // Expects a reply such as {"usuario":[{"NUM":"12"}]}, giving "12"; a
	                   // missing key or empty array throws JSONException and leaves tc null.
	                   JSONObject jObject = new JSONObject(retSrc);
		                JSONArray jsonElements = jObject.getJSONArray("usuario");
		                
		                JSONObject jsonEntry = jsonElements.getJSONObject(0);
		                tc=jsonEntry.getString("NUM");
		                
	                    }catch (JSONException e) {
		                e.printStackTrace();
		            }
	                } 
	         
			}catch (IOException e){}
			httpclient.close();
			// A null result means no usable answer, which Registro turns into "-1".
			return tc ;
		}
}
