package com.oblanex.monstertruck;

import javax.microedition.lcdui.Graphics;

import unnamed.EffectPool;
import unnamed.KeyQueue;
import unnamed.SpriteSet;
import unnamed.TrigMath;

public final class Truck {

    public Truck(GameScreen gameScreen, SpriteSet carSprite, SpriteSet wheelSprite, int startX, int startY, int unused, LevelMap track) {
        game = gameScreen;
        this.carSprite = carSprite;
        this.wheelSprite = wheelSprite;
        heading = 0;
        steerHeading = 0;

        this.wheelWidth = (byte) wheelSprite.getWidth(0);

        this.trackClearance = (this.wheelWidth << 9);
        this.track = track;
        this.gravity = 1024L;
        this.centerX = startX << 10; // start position X
        this.centerY = startY << 10; // start position Y

        this.wheelBase = 45 << 10; // wheel base distance
        this.frontOffset = 10 << 10; // body height above the axle
        this.suspensionOffset = 15 << 10; // suspension offset

        this.frontRightWheel = new long[2];
        this.frontLeftWheel = new long[2];
        this.rearRightWheel = new long[2];
        this.rearLeftWheel = new long[2];
        this.frontPoint = new long[2];
        this.bottomPoint = new long[2];
        this.rightRearPoint = new long[2];
        this.leftRearPoint = new long[2];
        this.headingVector = new long[2];
        this.sideVector = new long[2];
        this.speed = 1024; // Truck speed

        this.frontPoint = TrigMath.rotatePoint(centerX, (centerY + frontOffset + suspensionOffset), heading, centerX, centerY);
        this.frontLeftWheel = TrigMath.rotatePoint(centerX - (wheelBase >> 1), centerY + (leftWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        this.frontRightWheel = TrigMath.rotatePoint(centerX + (wheelBase >> 1), centerY + (rightWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        this.leftRearPoint = TrigMath.rotatePoint(centerX - (wheelBase >> 1), centerY + (leftWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        this.rightRearPoint = TrigMath.rotatePoint(centerX + (wheelBase >> 1), centerY + (rightWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        this.rearLeftWheel = TrigMath.rotatePoint(centerX - (wheelBase >> 2), centerY + (leftWheelLift << 10) + (suspensionOffset * 3), heading, centerX, centerY);
        this.rearRightWheel = TrigMath.rotatePoint(centerX + (wheelBase >> 2), centerY + (rightWheelLift << 10) + (suspensionOffset * 3), heading, centerX, centerY);
        this.bottomPoint = TrigMath.rotatePoint(frontPoint[0], frontPoint[1] - (3 << 10) + suspensionOffset, heading, frontPoint[0], frontPoint[1]);
    }

    public final void reset() {
        centerX = (260 << 10); // position X
        centerY = (60 << 10); // position Y
        wheelBase = 45 << 10; // wheel base distance
        frontOffset = 10 << 10; // body height above the axle
        suspensionOffset = 15 << 10; // suspension spring offset
        heading = 0;// vehicle rotation angle;
        steerHeading = 0;
        frontPoint = TrigMath.rotatePoint(centerX, (centerY + frontOffset + suspensionOffset), heading, centerX, centerY);
        frontLeftWheel = TrigMath.rotatePoint(centerX - (wheelBase >> 1), centerY + (leftWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        frontRightWheel = TrigMath.rotatePoint(centerX + (wheelBase >> 1), centerY + (rightWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        leftRearPoint = TrigMath.rotatePoint(centerX - (wheelBase >> 1), centerY + (leftWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        rightRearPoint = TrigMath.rotatePoint(centerX + (wheelBase >> 1), centerY + (rightWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
        rearLeftWheel = TrigMath.rotatePoint(centerX - (wheelBase >> 2), centerY + (leftWheelLift << 10) + (suspensionOffset * 3), heading, centerX, centerY);
        rearRightWheel = TrigMath.rotatePoint(centerX + (wheelBase >> 2), centerY + (rightWheelLift << 10) + (suspensionOffset * 3), heading, centerX, centerY);
        bottomPoint = TrigMath.rotatePoint(frontPoint[0], frontPoint[1] - (3 << 10) + suspensionOffset, heading, frontPoint[0], frontPoint[1]);
        updateDisplayAngle();
        speed = maxSpeed / 2L; // starting speed is half the max speed
        this.headingVector[0] = TrigMath.cos(heading);
        this.headingVector[1] = TrigMath.sin(heading);
        this.sideVector[0] = TrigMath.cos(heading);
        this.sideVector[1] = TrigMath.sin(heading);
    }

    public final void processInput(KeyQueue keyQueue) {
        while (keyQueue.hasEvents()) {
            char keyCode = keyQueue.nextKey();
            if (keyQueue.getEventType() == 0) { // Press event
                switch (keyCode) {
                    case '\0': // Toggle pause
                        if (game.cheatWin) {
                            paused = !paused;
                        }
                        break;
                    case '\u0001': // Back to menu
                        game.State = GameScreen.ST_LOAD;
                        game.renderer.beginLoading(2);
                        game.renderer.loadAsset(10);
                        game.renderer.loadAsset(9);
                        game.setMenu(GameScreen.MENU_PAUSE);
                        game.State = GameScreen.ST_MENU_PAUSE;
                        game.softkeyLeft = game.stringfile[10];
                        game.softkeyRight = null;
                        game.lapTimer.pause();
                        break;
                    case '*': // Finish the race (cheat)
                        if (game.cheatWin && game.gameMode == 1) {
                            game.State = GameScreen.ST_LOAD;
                            game.renderer.beginLoading(2);
                            game.renderer.loadAsset(9);
                            game.renderer.loadAsset(19);
                            game.renderer.countPhase = 0;
                            game.renderer.countedItems = 0;
                            game.State = GameScreen.ST_SCORE;
                            game.finished = true;
                            game.softkeyLeft = game.stringfile[10];
                            game.softkeyRight = null;
                        }
                        break;
                    default:
                        break;
                }
                if (!this.airborne) {
                    switch (keyCode) {
                        case '\u0003':
                        case '4': // Left turn
                            steerLeftKey = true;
                            if (rightSlide <= 0) {
                                this.turnState = -1;
                            } else {
                                this.turnState = 1;
                            }
                            break;
                        case '\u0004':
                        case '6': // Right turn
                            steerRightKey = true;
                            if (leftSlide > 0) {
                                this.turnState = -1;
                            } else {
                                this.turnState = 1;
                            }
                            break;
                        case '\u0005':
                        case '2': // Throttle
                            throttleKey = true;
                            break;
                        case '\u0006':
                        case '8': // Brake
                            brakeKey = true;
                            break;
                        case '1': // Brake + Right steer
                            brakeKey = true;
                            steerRightKey = true;
                            break;
                        case '3': // Throttle + Left steer
                            throttleKey = true;
                            steerLeftKey = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case '\u0003':
                        case '4': // Left turn
                            steerLeftKey = true;
                            break;
                        case '\u0004':
                        case '6': // Right turn
                            steerRightKey = true;
                            break;
                        case '\u0005':
                        case '2': // Throttle
                            wasThrottle = true;
                            throttleKey = true;
                            break;
                        case '\u0006':
                        case '8': // Brake
                            wasBrake = true;
                            brakeKey = true;
                            break;
                        case '1': // Brake + Right steer
                            wasBrake = true;
                            brakeKey = true;
                            steerRightKey = true;
                            break;
                        case '3': // Throttle + Left steer
                            wasThrottle = true;
                            throttleKey = true;
                            steerLeftKey = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if (!this.airborne) {
                switch (keyCode) {
                    case '\u0003':
                    case '4': // release Left turn
                        steerLeftKey = false;
                        break;
                    case '\u0004':
                    case '6': // release Right turn
                        steerRightKey = false;
                        break;
                    case '\u0005':
                    case '2': // Release Acceleration
                        throttleKey = false;
                        speed /= 2L;
                        break;
                    case '\u0006':
                    case '8': // Release Brake
                        brakeKey = false;
                        speed /= 2L;
                        break;
                    case '1': // Release brake + Right steer
                        brakeKey = false;
                        steerRightKey = false;
                        speed /= 2L;
                        break;
                    case '3': // release Throttle + Left steer
                        throttleKey = false;
                        steerLeftKey = false;
                        speed /= 2L;
                        break;
                    default:
                        break;
                }
            } else {
                switch (keyCode) {
                    case '\u0003':
                    case '4': // release Left turn
                        steerLeftKey = false;
                        break;
                    case '\u0004':
                    case '6': // release Right turn
                        steerRightKey = false;
                        break;
                    case '\u0005':
                    case '2': // Release Acceleration
                        wasThrottle = false;
                        throttleKey = false;
                        break;
                    case '\u0006':
                    case '8': // Release Brake
                        wasBrake = false;
                        brakeKey = false;
                        break;
                    case '1': // Release brake + Right steer
                        wasBrake = false;
                        brakeKey = false;
                        steerRightKey = false;
                        break;
                    case '3': // release Throttle + Left steer
                        wasThrottle = false;
                        throttleKey = false;
                        steerLeftKey = false;
                        break;
                    default:
                        break;
                }
            }
        }

    }

    protected final void updateMotion() {
        if (this.frontRightWheel[0] + 20000L >= this.track.fixedX[this.track.fixedX.length - 1]
                || this.frontLeftWheel[0] <= 20000L) {
            this.headingVector[0] = 0L;
            this.headingVector[1] = 0L;
            this.sideVector[0] = 0L;
            this.sideVector[1] = 0L;
            this.speed = 0L;
            // Keep the truck inside the track bounds
            if (this.frontLeftWheel[0] <= 20000L) {
                this.frontLeftWheel[0] = 20100L;
                this.leftRearPoint[0] = 20100L;
            }
            if (this.frontRightWheel[0] + 20000L >= this.track.fixedX[this.track.fixedX.length - 1]) {
                this.frontRightWheel[0] = this.track.fixedX[this.track.fixedX.length - 1] - 20100L;
                this.rightRearPoint[0] = this.track.fixedX[this.track.fixedX.length - 1] - 20100L;
            }
        } else if (this.throttleKey && !airborne) { // Acceleration path
            if (this.rightWheelLift <= 2) {
                this.rightWheelLift++;
            }
            if (this.speed < maxSpeed) {
                if (this.speed < 0L) {
                    this.speed -= this.speed / 8L;
                    if (Math.abs(this.speed) < 1024L) {
                        this.speed = 0L;
                    }
                } else {
                    this.speed += ((TrigMath.cos(this.heading) << 10) - (TrigMath.sin(this.heading) << 10) >> 10) / 2L;
                }
            }
            this.headingVector[0] = TrigMath.cos(this.heading);
            this.headingVector[1] = TrigMath.sin(this.heading);
            this.sideVector[0] = TrigMath.cos(this.heading);
            this.sideVector[1] = TrigMath.sin(this.heading);
            if (this.brakeKey) {
                if (wasThrottle) {
                    this.throttleKey = true;
                } else {
                    this.throttleKey = false;
                }
                if (wasBrake) {
                    this.brakeKey = true;
                } else {
                    this.brakeKey = false;
                }
                this.rightLanded = false;
                this.leftLanded = false;
            }
        } else if (this.brakeKey && !airborne) {
            if (this.leftWheelLift <= 2) {
                this.leftWheelLift++;
            }
            this.headingVector[0] = TrigMath.cos(this.heading);
            this.headingVector[1] = TrigMath.sin(this.heading);
            this.sideVector[0] = TrigMath.cos(this.heading);
            this.sideVector[1] = TrigMath.sin(this.heading);
            if (this.speed > -brakeSpeed) {
                if (this.speed > 0L) {
                    this.speed -= this.speed / 8L;
                    if (Math.abs(this.speed) < 1024L) {
                        this.speed = 0L;
                    }
                } else {
                    this.speed += ((TrigMath.cos(180 - this.heading) << 10) - (TrigMath.sin(180 - this.heading) << 10) >> 10) / 2L;
                }
            }
        } else {
            if (this.rightWheelLift != 0) {
                if (this.rightWheelLift > 0) {
                    this.rightWheelLift--;
                } else {
                    this.rightWheelLift++;
                }
            }
            if (this.leftWheelLift != 0) {
                if (this.leftWheelLift > 0) {
                    this.leftWheelLift--;
                } else {
                    this.leftWheelLift++;
                }
            }
        }
        // Steering when grounded
        if (!this.airborne && !this.paused) {
            if (this.leftSlide == 0) { // Right-side steering
                this.turnState = 1;
                if (this.steerRightKey && this.brakeKey && (this.steerHeading > 270 || this.steerHeading < 2)) {
                    this.rightSlide += steerStep[game.selectedTruck - 1] / 2;
                    setSteering(-this.rightSlide);
                    repositionWheels(this.turnState, this.frontRightWheel[0], this.frontRightWheel[1], this.steerHeading);
                } else {
                    if (this.heading > 180 && this.steerHeading > 180 || this.heading < 180 && this.steerHeading < 180) {
                        if (this.steerHeading < this.heading) {
                            if (this.brakeKey) {
                                if (this.steerHeading <= 315 && this.steerHeading > 180 && (this.speed > brakeSpeed / 2L || this.steerHeading < 280)) {
                                    if (this.rightSlide > 0) {
                                        this.rightSlide += 360 / this.rightSlide;
                                    }
                                } else if (this.steerHeading <= 315 && this.steerHeading >= 180) {
                                    if (this.rightSlide > 0) {
                                        this.rightSlide -= 360 / this.rightSlide;
                                    }
                                } else if (this.rightSlide > 0) {
                                    this.rightSlide -= 360 / this.rightSlide;
                                }
                            } else if (this.steerHeading < 270 && this.steerHeading > 180) {
                                if (this.rightSlide > 0) {
                                    this.rightSlide += (360 - this.heading) / this.rightSlide;
                                }
                            } else if (this.rightSlide > 0) {
                                this.rightSlide -= 360 / this.rightSlide;
                            }
                            if (this.rightSlide < 0) {
                                this.rightSlide = 0;
                            }
                        }
                    } else if (this.steerHeading > this.heading) {
                        if (this.brakeKey) {
                            if (this.steerHeading <= 315 && this.steerHeading > 180 && (this.speed > brakeSpeed / 2L || this.steerHeading < 280)) {
                                if (this.rightSlide > 0) {
                                    this.rightSlide += 360 / this.rightSlide;
                                }
                            } else if ((this.steerHeading > 315 || this.steerHeading < 180) && this.rightSlide > 0) {
                                this.rightSlide -= 360 / this.rightSlide;
                            }
                        } else if (this.steerHeading < 270 && this.steerHeading > 180) {
                            if (this.rightSlide > 0) {
                                this.rightSlide += 360 / this.rightSlide;
                            }
                        } else if (this.rightSlide > 0) {
                            this.rightSlide -= 360 / this.rightSlide;
                        }
                        if (this.rightSlide < 0) {
                            this.rightSlide = 0;
                        }
                    }
                    setSteering(-this.rightSlide);
                    repositionWheels(this.turnState, this.frontRightWheel[0], this.frontRightWheel[1], this.steerHeading);
                }
            } else { // Correcting left steer
                if (this.steerRightKey && this.steerHeading < 90) {
                    this.leftSlide -= this.leftSlide / 3;
                    if (this.leftSlide < 0) {
                        this.leftSlide = 0;
                    }
                    setSteering(this.leftSlide);
                    repositionWheels(this.turnState, this.frontLeftWheel[0], this.frontLeftWheel[1], this.steerHeading);
                    this.skidFlag = true;
                }
            }
            if (this.rightSlide == 0 && !this.skidFlag) { // Left-side steering
                this.turnState = -1;
                if (this.steerLeftKey && (this.speed > maxSpeed / 8L || this.throttleKey) && (this.steerHeading > 356 || this.steerHeading < 90)) {
                    this.leftSlide += steerStep[game.selectedTruck - 1] / 2;
                    setSteering(this.leftSlide);
                    repositionWheels(this.turnState, this.frontLeftWheel[0], this.frontLeftWheel[1], this.steerHeading);
                } else {
                    if (this.heading > 180 && this.steerHeading > 180 || this.heading < 180 && this.steerHeading < 180) {
                        if (this.steerHeading > this.heading) {
                            if (this.throttleKey) {
                                if (this.steerHeading - this.heading > 50 && this.steerHeading < 180 && (this.speed > maxSpeed / 2L || this.steerHeading > 80)) {
                                    if (this.leftSlide > 0) {
                                        this.leftSlide += (360 - this.heading) / this.leftSlide;
                                    }
                                } else if (this.steerHeading > 50 && this.steerHeading <= 180) {
                                    if (this.leftSlide > 0 && (this.steerHeading >= 50 || this.steerHeading <= 40)) {
                                        this.leftSlide -= 360 / this.leftSlide;
                                    }
                                } else if (this.leftSlide > 0) {
                                    this.leftSlide -= 360 / this.leftSlide;
                                }
                            } else if (this.steerHeading >= 90 && this.steerHeading < 180) {
                                if (this.leftSlide > 0) {
                                    this.leftSlide += (360 - this.heading) / this.leftSlide;
                                }
                            } else if (this.leftSlide > 0) {
                                this.leftSlide -= 360 / this.leftSlide;
                            }
                            if (this.leftSlide < 0) {
                                this.leftSlide = 0;
                            }
                        }
                    } else if (this.steerHeading < this.heading) {
                        if (this.throttleKey) {
                            if (this.steerHeading > 50 && this.steerHeading < 180 && (this.speed > maxSpeed / 2L || this.steerHeading > 80)) {
                                if (this.leftSlide > 0) {
                                    this.leftSlide += (360 - this.heading) / this.leftSlide;
                                }
                            } else if ((this.steerHeading < 50 || this.steerHeading > 180) && this.leftSlide > 0) {
                                this.leftSlide -= 360 / this.leftSlide;
                            }
                        } else if (this.steerHeading > 90 && this.steerHeading < 180) {
                            if (this.leftSlide > 0) {
                                if (this.heading > 300) {
                                    this.leftSlide += this.heading / this.leftSlide;
                                } else {
                                    this.leftSlide += (360 - this.heading) / this.leftSlide;
                                }
                            }
                        } else if (this.leftSlide > 0) {
                            this.leftSlide -= 360 / this.leftSlide;
                        }
                        if (this.leftSlide < 0) {
                            this.leftSlide = 0;
                        }
                    }
                    setSteering(this.leftSlide);
                    repositionWheels(this.turnState, this.frontLeftWheel[0], this.frontLeftWheel[1], this.steerHeading);
                }
            } else { // Correcting right steer
                if (this.steerLeftKey && this.steerHeading > 270) {
                    this.rightSlide -= this.rightSlide / 3; // Damping
                    if (this.rightSlide < 0) {
                        this.rightSlide = 0; // Cap to zero
                    }
                    setSteering(-this.rightSlide);
                    repositionWheels(this.turnState, this.frontRightWheel[0], this.frontRightWheel[1], this.steerHeading);
                }
            }
            this.skidFlag = false;
        } else { // When airborne or paused
            if (this.steerRightKey) {
                this.recovering = false;
                if (this.leftSlide > 0) {
                    this.leftSlide -= steerStep[game.selectedTruck - 1];
                    if (this.leftSlide < 0) {
                        this.leftSlide = 0;
                    }
                    setSteering(this.leftSlide);
                } else {
                    this.rightSlide += steerStep[game.selectedTruck - 1];
                    setSteering(-this.rightSlide);
                }
                this.frontPoint = TrigMath.rotatePoint(this.centerX, this.centerY + this.frontOffset + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                this.frontLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 1), this.centerY + (this.leftWheelLift << 10) + this.suspensionOffset, this.heading, this.centerX, this.centerY);
                this.frontRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 1), this.centerY + (this.rightWheelLift << 10) + this.suspensionOffset, this.heading, this.centerX, this.centerY);
                this.leftRearPoint = TrigMath.rotatePoint(this.centerX - (wheelBase >> 1), this.centerY + (this.leftWheelLift << 10) + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                this.rightRearPoint = TrigMath.rotatePoint(this.centerX + (wheelBase >> 1), this.centerY + (this.rightWheelLift << 10) + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                this.rearLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 2), this.centerY + (this.leftWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.rearRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 2), this.centerY + (this.rightWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.bottomPoint = TrigMath.rotatePoint(this.frontPoint[0], this.frontPoint[1] - (3 << 10) + this.suspensionOffset, this.steerHeading, this.frontPoint[0], this.frontPoint[1]);
            }
            if (this.steerLeftKey) {
                this.recovering = false;
                if (this.rightSlide > 0) {
                    this.rightSlide -= steerStep[game.selectedTruck - 1];
                    if (this.rightSlide < 0) {
                        this.rightSlide = 0;
                    }
                    setSteering(-this.rightSlide);
                } else {
                    this.leftSlide += steerStep[game.selectedTruck - 1];
                    setSteering(this.leftSlide);
                }
                this.frontPoint = TrigMath.rotatePoint(this.centerX, this.centerY + this.frontOffset + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                this.frontLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 1), this.centerY + (this.leftWheelLift << 10) + this.suspensionOffset, this.heading, this.centerX, this.centerY);
                this.frontRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 1), this.centerY + (this.rightWheelLift << 10) + this.suspensionOffset, this.heading, this.centerX, this.centerY);
                this.leftRearPoint = TrigMath.rotatePoint(this.centerX - (wheelBase >> 1), this.centerY + (this.leftWheelLift << 10) + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                this.rightRearPoint = TrigMath.rotatePoint(this.centerX + (wheelBase >> 1), this.centerY + (this.rightWheelLift << 10) + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                this.rearLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 2), this.centerY + (this.leftWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.rearRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 2), this.centerY + (this.rightWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.bottomPoint = TrigMath.rotatePoint(this.frontPoint[0], this.frontPoint[1] - (3 << 10) + this.suspensionOffset, this.steerHeading, this.frontPoint[0], this.frontPoint[1]);
            }
        }
        // Bounce back from a wall ahead
        if (this.wallAhead(0) && !this.paused && !this.airborne) {
            if (this.speed > 0L) {
                this.speed = -this.speed / 2L;
                this.centerX -= 10000L;
                this.frontRightWheel[0] -= 10000L;
                this.rightRearPoint[0] -= 10000L;
                this.frontLeftWheel[0] -= 10000L;
                this.leftRearPoint[0] -= 10000L;
                this.frontPoint[0] -= 10000L;
                this.rearRightWheel[0] -= 10000L;
                this.rearLeftWheel[0] -= 10000L;
                this.bottomPoint[0] -= 10000L;
                if (this.steerHeading >= 45 && this.steerHeading < 180) {
                    this.steerHeading += 50;
                    setSteering(this.steerHeading);
                }
            } else {
                this.speed = -this.speed / 2L;
                this.centerX += 10000L;
                this.frontRightWheel[0] += 10000L;
                this.rightRearPoint[0] += 10000L;
                this.frontLeftWheel[0] += 10000L;
                this.leftRearPoint[0] += 10000L;
                this.frontPoint[0] += 10000L;
                this.rearRightWheel[0] += 10000L;
                this.rearLeftWheel[0] += 10000L;
                this.bottomPoint[0] += 10000L;
                if (this.steerHeading <= 315 && this.steerHeading > 180) {
                    this.steerHeading -= 50;
                    setSteering(this.steerHeading);
                }
            }
        } else {
            if (!this.airborne) {
                this.moveByVelocity();
            }
        }
        this.updateDisplayAngle();
        if (this.airborne) {
            // Predict the next jump position to check for a wall ahead
            long nextX = this.launchX + (this.jumpSpeed * TrigMath.cos(this.jumpHeading) * this.airFrames >> 10);
            long nextY = this.launchY + (this.jumpSpeed * TrigMath.sin(this.jumpHeading) * this.airFrames >> 10) - this.gravity * this.airFrames * this.airFrames / 2L;
            TrigMath.rotatePoint(nextX - (this.wheelBase >> 1), nextY + (this.leftWheelLift << 10), this.heading, nextX, nextY);
            long[] nextRightWheel = TrigMath.rotatePoint(nextX + (this.wheelBase >> 1), nextY + (this.rightWheelLift << 10), this.heading, nextX, nextY);
            boolean collisionAtJump = false;
            if (this.speed > 0L) {
                for (int jumpSegIdx = 0; jumpSegIdx < this.track.fixedX.length - 1; ++jumpSegIdx) {
                    if (jumpSegIdx + 2 < this.track.fixedX.length && this.frontRightWheel[0] >= this.track.fixedX[jumpSegIdx] && this.frontRightWheel[0] < this.track.fixedX[jumpSegIdx + 1]) {
                        if (TrigMath.angleBetweenAbs(this.track.fixedX[jumpSegIdx + 1], this.track.fixedY[jumpSegIdx + 1], this.track.fixedX[jumpSegIdx + 2], this.track.fixedY[jumpSegIdx + 2]) <= 80
                                || nextRightWheel[0] <= this.track.fixedX[jumpSegIdx + 1]) {
                            break;
                        }
                        if (this.rightRearPoint[1] <= this.track.fixedY[jumpSegIdx + 2] || this.leftRearPoint[1] <= this.track.fixedY[jumpSegIdx + 2]) {
                            collisionAtJump = true;
                            break;
                        }
                    }
                }
            }
            if (collisionAtJump) {
                this.checkTrackCollision();
                if (!this.hitObstacle) {
                    if (this.leftSlide > 0) {
                        this.turnState = -1;
                    } else {
                        if (this.rightSlide > 0) {
                            this.turnState = 1;
                        }
                    }
                    if (this.bounceTimer == 0) {
                        this.bounceTimer = 15;
                    }
                    if (this.speed > 0L) {
                        this.speed = -this.speed / 3L;
                    }
                    this.centerX -= 5000L;
                    this.frontRightWheel[0] -= 5000L;
                    this.rightRearPoint[0] -= 5000L;
                    this.frontLeftWheel[0] -= 5000L;
                    this.leftRearPoint[0] -= 5000L;
                    this.frontPoint[0] -= 5000L;
                    this.rearRightWheel[0] -= 5000L;
                    this.rearLeftWheel[0] -= 5000L;
                    this.bottomPoint[0] -= 5000L;
                    this.jumpSpeed = this.speed;
                    this.launchX = this.centerX;
                    this.launchY = this.centerY;
                    this.jumpHeading = 180;
                    this.airFrames = 0;
                }
            } else if (this.speed > 0L) {
                this.speed = this.jumpSpeed;
                this.gravity = this.jumpGravity;
                this.centerX = this.launchX + (this.jumpSpeed * TrigMath.cos(this.jumpHeading) * this.airFrames >> 10);
                this.centerY = this.launchY + (this.jumpSpeed * TrigMath.sin(this.jumpHeading) * this.airFrames >> 10) - this.gravity * this.airFrames * this.airFrames / 2L;
                this.frontLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 1), this.centerY + (this.leftWheelLift << 10), this.heading, this.centerX, this.centerY);
                this.frontRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 1), this.centerY + (this.rightWheelLift << 10), this.heading, this.centerX, this.centerY);
                this.frontPoint = TrigMath.rotatePoint(this.centerX, this.centerY + this.frontOffset, this.steerHeading, this.centerX, this.centerY);
                this.leftRearPoint = TrigMath.rotatePoint(this.centerX - (this.wheelBase >> 1), this.centerY + (this.leftWheelLift << 10), this.steerHeading, this.centerX, this.centerY);
                this.rightRearPoint = TrigMath.rotatePoint(this.centerX + (this.wheelBase >> 1), this.centerY + (this.rightWheelLift << 10), this.steerHeading, this.centerX, this.centerY);
                this.rearLeftWheel = TrigMath.rotatePoint(this.centerX - (this.wheelBase >> 2), this.centerY + (this.leftWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.rearRightWheel = TrigMath.rotatePoint(this.centerX + (this.wheelBase >> 2), this.centerY + (this.rightWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.bottomPoint = TrigMath.rotatePoint(this.frontPoint[0], this.frontPoint[1] - (3 << 10) + this.suspensionOffset, this.steerHeading, this.frontPoint[0], this.frontPoint[1]);
                if (this.airFrames > 5 || this.jumpSpeed < 0L) {
                    this.checkAirObstacles();
                    this.checkTrackCollision();
                }
                this.airFrames++;
                if (this.recovering) {
                    this.setSteering(3);
                    this.rotateHeading(3);
                }
            } else {
                this.speed = this.jumpSpeed;
                this.gravity = this.jumpGravity;
                this.centerX = this.launchX - (this.jumpSpeed * TrigMath.cos(this.jumpHeading) * this.airFrames >> 10);
                this.centerY = this.launchY - (this.jumpSpeed * TrigMath.sin(this.jumpHeading) * this.airFrames >> 10) - this.gravity * this.airFrames * this.airFrames / 2L;
                this.frontLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 1), this.centerY + (this.leftWheelLift << 10), this.heading, this.centerX, this.centerY);
                this.frontRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 1), this.centerY + (this.rightWheelLift << 10), this.heading, this.centerX, this.centerY);
                this.frontPoint = TrigMath.rotatePoint(this.centerX, this.centerY + this.frontOffset, this.steerHeading, this.centerX, this.centerY);
                this.leftRearPoint = TrigMath.rotatePoint(this.centerX - (this.wheelBase >> 1), this.centerY + (this.leftWheelLift << 10), this.steerHeading, this.centerX, this.centerY);
                this.rightRearPoint = TrigMath.rotatePoint(this.centerX + (this.wheelBase >> 1), this.centerY + (this.rightWheelLift << 10), this.steerHeading, this.centerX, this.centerY);
                this.rearLeftWheel = TrigMath.rotatePoint(this.centerX - (this.wheelBase >> 2), this.centerY + (this.leftWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.rearRightWheel = TrigMath.rotatePoint(this.centerX + (this.wheelBase >> 2), this.centerY + (this.rightWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                this.bottomPoint = TrigMath.rotatePoint(this.frontPoint[0], this.frontPoint[1] - (3 << 10) + this.suspensionOffset, this.steerHeading, this.frontPoint[0], this.frontPoint[1]);
                if (this.airFrames > 5 || this.jumpSpeed < 0L) {
                    this.checkAirObstacles();
                    this.checkTrackCollision();
                }
                this.airFrames++;
                if (this.recovering) {
                    this.setSteering(3);
                    this.rotateHeading(3);
                }
            }
        } else if (!this.paused) {
            boolean wheelInWall = false;
            for (int wheelHitSegment = 0; wheelHitSegment < this.track.fixedX.length - 1; ++wheelHitSegment) {
                if (this.rearRightWheel[0] > this.track.fixedX[wheelHitSegment] && this.rearRightWheel[0] < this.track.fixedX[wheelHitSegment + 1]
                        && TrigMath.segmentSideBounded(this.rearRightWheel[0], this.rearRightWheel[1], this.track.fixedX[wheelHitSegment], this.track.fixedY[wheelHitSegment], this.track.fixedX[wheelHitSegment + 1], this.track.fixedY[wheelHitSegment + 1]) == -1) {
                    if (game.health > 0) {
                        this.damage((byte) 20);
                    } else {
                        this.hitObstacle = true;
                        this.collisionSegIndex = wheelHitSegment;
                        if (this.hitCount < 3) {
                            long[] normalXY = TrigMath.normalizeDirection(this.track.fixedX[this.collisionSegIndex], this.track.fixedY[this.collisionSegIndex], this.track.fixedX[this.collisionSegIndex + 1], this.track.fixedY[this.collisionSegIndex + 1], this.rearRightWheel[0], this.rearRightWheel[1]);
                            normalXY[1] = normalXY[1] * 3L;
                            this.rearRightWheel[1] -= normalXY[1];
                            this.frontRightWheel[1] -= normalXY[1];
                            this.rightRearPoint[1] -= normalXY[1];
                            this.rearLeftWheel[1] -= normalXY[1];
                            this.frontLeftWheel[1] -= normalXY[1];
                            this.leftRearPoint[1] -= normalXY[1];
                            this.frontPoint[1] -= normalXY[1];
                            this.bottomPoint[1] -= normalXY[1];
                            this.centerY -= normalXY[1];
                            ++this.hitCount;
                            wheelInWall = true;
                            if (this.hitCount == 3) {
                                this.startCrash();
                            }
                        }
                    }
                }
                if (this.rearLeftWheel[0] > this.track.fixedX[wheelHitSegment] && this.rearLeftWheel[0] < this.track.fixedX[wheelHitSegment + 1]
                        && TrigMath.segmentSideBounded(this.rearLeftWheel[0], this.rearLeftWheel[1], this.track.fixedX[wheelHitSegment], this.track.fixedY[wheelHitSegment], this.track.fixedX[wheelHitSegment + 1], this.track.fixedY[wheelHitSegment + 1]) == -1) {
                    if (game.health > 0) {
                        this.damage((byte) 20);
                    } else {
                        this.hitObstacle = true;
                        TrigMath.segmentSide(this.rearLeftWheel[0], this.rearLeftWheel[1], this.track.fixedX[wheelHitSegment], this.track.fixedY[wheelHitSegment], this.track.fixedX[wheelHitSegment + 1], this.track.fixedY[wheelHitSegment + 1]);
                        this.collisionSegIndex = wheelHitSegment;
                        if (this.hitCount < 3) {
                            long[] normalXY = TrigMath.normalizeDirection(this.track.fixedX[this.collisionSegIndex], this.track.fixedY[this.collisionSegIndex], this.track.fixedX[this.collisionSegIndex + 1], this.track.fixedY[this.collisionSegIndex + 1], this.rearLeftWheel[0], this.rearLeftWheel[1]);
                            normalXY[1] = normalXY[1] * 3L;
                            this.rearRightWheel[1] -= normalXY[1];
                            this.frontRightWheel[1] -= normalXY[1];
                            this.rightRearPoint[1] -= normalXY[1];
                            this.rearLeftWheel[1] -= normalXY[1];
                            this.frontLeftWheel[1] -= normalXY[1];
                            this.leftRearPoint[1] -= normalXY[1];
                            this.frontPoint[1] -= normalXY[1];
                            this.bottomPoint[1] -= normalXY[1];
                            this.centerY -= normalXY[1];
                            ++this.hitCount;
                            wheelInWall = true;
                            if (this.hitCount == 3) {
                                this.startCrash();
                            }
                        }
                    }
                }
            }
            if (!wheelInWall && this.hitObstacle) {
                this.startCrash();
            }
            this.rightLanded = false;
            this.leftLanded = false;
            if (!this.hitObstacle) {
                if (this.wallAhead(1) && !this.paused) {
                    if (this.speed > 0L) {
                        this.speed = -this.speed / 2L;
                        this.centerX -= 10000L;
                        this.frontRightWheel[0] -= 10000L;
                        this.rightRearPoint[0] -= 10000L;
                        this.frontLeftWheel[0] -= 10000L;
                        this.leftRearPoint[0] -= 10000L;
                        this.frontPoint[0] -= 10000L;
                        this.rearRightWheel[0] -= 10000L;
                        this.rearLeftWheel[0] -= 10000L;
                        this.bottomPoint[0] -= 10000L;
                    } else {
                        this.speed = -this.speed / 2L;
                        this.centerX += 10000L;
                        this.frontRightWheel[0] += 10000L;
                        this.rightRearPoint[0] += 10000L;
                        this.frontLeftWheel[0] += 10000L;
                        this.leftRearPoint[0] += 10000L;
                        this.frontPoint[0] += 10000L;
                        this.rearRightWheel[0] += 10000L;
                        this.rearLeftWheel[0] += 10000L;
                        this.bottomPoint[0] += 10000L;
                    }
                } else {
                    this.applyDrag();
                }
                this.resolveTrackCollision();
                int trackResetLimit = 0;
                boolean slopeAdj;
                do {
                    int rightSide = TrigMath.segmentSide(this.frontRightWheel[0], this.frontRightWheel[1], this.track.fixedX[this.frontSegIndex], this.track.fixedY[this.frontSegIndex], this.track.fixedX[this.frontSegIndex + 1], this.track.fixedY[this.frontSegIndex + 1]);
                    int leftSide = TrigMath.segmentSide(this.frontLeftWheel[0], this.frontLeftWheel[1], this.track.fixedX[this.rearSegIndex], this.track.fixedY[this.rearSegIndex], this.track.fixedX[this.rearSegIndex + 1], this.track.fixedY[this.rearSegIndex + 1]);
                    slopeAdj = false;
                    long[] sideAdj = new long[2];
                    // Right wheel below
                    if (rightSide == -1) {
                        if (leftSide == -1) {
                            // Both wheels below
                            if (this.frontSegIndex - this.rearSegIndex >= 2) {
                                sideAdj[1] = TrigMath.normalizeDirection(this.track.fixedX[this.rearSegIndex], Math.max(this.track.fixedY[this.rearSegIndex], this.track.fixedY[this.rearSegIndex + 1]), this.track.fixedX[this.frontSegIndex + 1], Math.max(this.track.fixedY[this.frontSegIndex], this.track.fixedY[this.frontSegIndex + 1]), this.frontRightWheel[0], this.frontRightWheel[1])[1] * 40L;
                                this.frontRightWheel[1] -= sideAdj[1];
                                this.rightRearPoint[1] -= sideAdj[1];
                                sideAdj[1] = TrigMath.normalizeDirection(this.track.fixedX[this.rearSegIndex], Math.max(this.track.fixedY[this.rearSegIndex], this.track.fixedY[this.rearSegIndex + 1]), this.track.fixedX[this.frontSegIndex + 1], Math.max(this.track.fixedY[this.frontSegIndex], this.track.fixedY[this.frontSegIndex + 1]), this.frontLeftWheel[0], this.frontLeftWheel[1])[1] * 40L;
                                this.frontLeftWheel[1] -= sideAdj[1];
                                this.leftRearPoint[1] -= sideAdj[1];
                            } else {
                                sideAdj[1] = TrigMath.normalizeDirection(this.track.fixedX[this.frontSegIndex], this.track.fixedY[this.frontSegIndex], this.track.fixedX[this.frontSegIndex + 1], this.track.fixedY[this.frontSegIndex + 1], this.frontRightWheel[0], this.frontRightWheel[1])[1] * 40L;
                                this.frontRightWheel[1] -= sideAdj[1];
                                this.rightRearPoint[1] -= sideAdj[1];
                                sideAdj[1] = TrigMath.normalizeDirection(this.track.fixedX[this.rearSegIndex], this.track.fixedY[this.rearSegIndex], this.track.fixedX[this.rearSegIndex + 1], this.track.fixedY[this.rearSegIndex + 1], this.frontLeftWheel[0], this.frontLeftWheel[1])[1] * 40L;
                                this.frontLeftWheel[1] -= sideAdj[1];
                                this.leftRearPoint[1] -= sideAdj[1];
                            }
                        } else {
                            // Only right wheel below
                            sideAdj[1] = TrigMath.normalizeDirection(this.track.fixedX[this.frontSegIndex], this.track.fixedY[this.frontSegIndex], this.track.fixedX[this.frontSegIndex + 1], this.track.fixedY[this.frontSegIndex + 1], this.frontRightWheel[0], this.frontRightWheel[1])[1] * 40L;
                            this.frontRightWheel[1] -= sideAdj[1];
                            this.rightRearPoint[1] -= sideAdj[1];
                        }
                        slopeAdj = true;
                    } else if (leftSide == -1) {
                        // Only left wheel below
                        sideAdj[1] = TrigMath.normalizeDirection(this.track.fixedX[this.rearSegIndex], this.track.fixedY[this.rearSegIndex], this.track.fixedX[this.rearSegIndex + 1], this.track.fixedY[this.rearSegIndex + 1], this.frontLeftWheel[0], this.frontLeftWheel[1])[1] * 40L;
                        this.frontLeftWheel[1] -= sideAdj[1];
                        this.leftRearPoint[1] -= sideAdj[1];
                        slopeAdj = true;
                    }
                    if (slopeAdj) {
                        this.centerX = (this.rightRearPoint[0] + this.leftRearPoint[0]) / 2L;
                        this.centerY = (this.rightRearPoint[1] + this.leftRearPoint[1]) / 2L;
                        this.heading = TrigMath.angleBetween(this.frontRightWheel[0], this.frontRightWheel[1], this.frontLeftWheel[0], this.frontLeftWheel[1]);
                        this.alignHeading(false);
                        this.rotateHeading(0);
                        this.rearLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 2), this.centerY + (this.leftWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                        this.rearRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 2), this.centerY + (this.rightWheelLift << 10) + (this.suspensionOffset * 3), this.steerHeading, this.centerX, this.centerY);
                        this.frontPoint = TrigMath.rotatePoint(this.centerX, this.centerY + this.frontOffset + this.suspensionOffset, this.steerHeading, this.centerX, this.centerY);
                        this.bottomPoint = TrigMath.rotatePoint(this.frontPoint[0], this.frontPoint[1] - (3 << 10) + this.suspensionOffset, this.steerHeading, this.frontPoint[0], this.frontPoint[1]);
                        this.applyDrag();
                        this.resolveTrackCollision();
                    }
                } while (slopeAdj && ++trackResetLimit <= 10);
                // Obstacle and terrain collision handling
                if (!this.airborne) {
                    this.handleScenery();
                }
            } else {
                this.speed = 1024L;
            }
        }
        if (this.paused) {
            this.heading = this.steerHeading;
            this.leftSlide = 0;
            this.rightSlide = 0;
        }
        this.checkPickups(this.centerX);
        if (TrigMath.fixedToInt(this.track.fixedX[this.track.fixedX.length - 1] - 2L * this.wheelBase) <= TrigMath.fixedToInt(this.frontLeftWheel[0])) {
            this.game.raceOver = true;
            this.game.raceWon = true;
        }
        this.updateDisplayAngle();
    }

    // Returns true when a steep wall blocks the way ahead; mode 1 also applies slope friction
    private boolean wallAhead(int mode) {
        if (mode == 1 && !throttleKey && !brakeKey && !rightLanded && !leftLanded) {
            if (heading > 20 && heading < 90) {
                if (speed > 0L) {
                    speed -= (TrigMath.sin(heading) << 10 >> 10) / 2L;
                } else {
                    speed -= (TrigMath.sin(heading) << 10 >> 10) / 4L;
                }
            } else if (heading > 270 && heading < 350) {
                if (speed < 0L) {
                    speed -= (TrigMath.sin(180 - heading) << 10 >> 10) / 2L;
                } else {
                    speed -= (TrigMath.sin(180 - heading) << 10 >> 10) / 4L;
                }
            } else if (heading == 0 || heading == 1) {
                speed -= speed / 6L;
            }
        } else if (mode == 1) {
            return false;
        }
        if (speed > 0L) {
            long nextX;
            if (mode == 0) {
                nextX = frontRightWheel[0] + (headingVector[0] * speed >> 10);
            } else {
                nextX = frontRightWheel[0] + (TrigMath.cos(heading) * speed >> 10);
                TrigMath.cos(heading);
                TrigMath.cos(heading);
                TrigMath.cos(heading);
            }
            for (int segment = 0; segment < track.fixedX.length - 1; segment++) {
                if (segment + 2 < track.fixedX.length && frontRightWheel[0] >= track.fixedX[segment] && frontRightWheel[0] < track.fixedX[segment + 1]) {
                    if (TrigMath.angleBetweenAbs(track.fixedX[segment + 1], track.fixedY[segment + 1], track.fixedX[segment + 2], track.fixedY[segment + 2]) <= 80
                            || nextX <= track.fixedX[segment + 1]) {
                        return false;
                    }
                    if (rightRearPoint[1] <= track.fixedY[segment + 2]) {
                        return true;
                    }
                }
            }
        } else if (speed < 0L) {
            long nextX;
            if (mode == 0) {
                nextX = frontLeftWheel[0] + (sideVector[0] * speed >> 10);
            } else {
                nextX = frontLeftWheel[0] + (TrigMath.cos(heading) * speed >> 10);
                TrigMath.cos(heading);
                TrigMath.cos(heading);
                TrigMath.cos(heading);
            }
            for (int segment = 1; segment < track.fixedX.length - 1; segment++) {
                if (segment > 0 && frontLeftWheel[0] >= track.fixedX[segment] && frontLeftWheel[0] < track.fixedX[segment + 1]) {
                    if (TrigMath.angleBetweenAbs(track.fixedX[segment - 1], track.fixedY[segment - 1], track.fixedX[segment], track.fixedY[segment]) >= -75
                            || nextX >= track.fixedX[segment]) {
                        return false;
                    }
                    if (leftRearPoint[1] <= track.fixedY[segment - 1]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Moves the two wreck parts along their ballistic paths after a crash
    public final void updateCrash() {
        leftRearPoint[0] = leftDebrisX + (leftDebrisSpeed * TrigMath.cos(leftDebrisAngle) * crashFrame >> 10);
        leftRearPoint[1] = leftDebrisY + (leftDebrisSpeed * TrigMath.sin(leftDebrisAngle) * crashFrame >> 10) - 1024L * crashFrame * crashFrame / 2L;
        rightRearPoint[0] = rightDebrisX + (rightDebrisSpeed * TrigMath.cos(rightDebrisAngle) * crashFrame >> 10);
        rightRearPoint[1] = rightDebrisY + (rightDebrisSpeed * TrigMath.sin(rightDebrisAngle) * crashFrame >> 10) - 1024L * crashFrame * crashFrame / 2L;
        rightDebrisSpeed -= (TrigMath.sin(rightDebrisAngle) << 10 >> 10) / 2L;
        leftDebrisSpeed -= (TrigMath.sin(leftDebrisAngle) << 10 >> 10) / 2L;
        if (crashFrame >= 20) {
            game.raceOver = true;
            game.raceWon = false;
        }
        crashFrame++;
    }

    protected final void moveByVelocity() {
        frontRightWheel[0] += headingVector[0] * speed >> 10;
        frontRightWheel[1] += headingVector[1] * speed >> 10;
        frontLeftWheel[0] += sideVector[0] * speed >> 10;
        frontLeftWheel[1] += sideVector[1] * speed >> 10;
        rightRearPoint[0] += headingVector[0] * speed >> 10;
        rightRearPoint[1] += headingVector[1] * speed >> 10;
        leftRearPoint[0] += sideVector[0] * speed >> 10;
        leftRearPoint[1] += sideVector[1] * speed >> 10;
        rearRightWheel[0] += headingVector[0] * speed >> 10;
        rearRightWheel[1] += headingVector[1] * speed >> 10;
        rearLeftWheel[0] += sideVector[0] * speed >> 10;
        rearLeftWheel[1] += sideVector[1] * speed >> 10;
        frontPoint[0] += headingVector[0] * speed >> 10;
        frontPoint[1] += headingVector[1] * speed >> 10;
        bottomPoint[0] += headingVector[0] * speed >> 10;
        bottomPoint[1] += headingVector[1] * speed >> 10;
        centerX += headingVector[0] * speed >> 10;
        centerY += headingVector[1] * speed >> 10;
    }

    // Landing check: wheels touching the track end the jump, a body hitting the ground crashes
    private void checkTrackCollision() {
        boolean bodyInGround = false;
        for (int segment = 0; segment < track.fixedX.length - 1; segment++) {
            if (frontLeftWheel[0] > track.fixedX[segment] && frontLeftWheel[0] < track.fixedX[segment + 1]) {
                if (TrigMath.distanceSquaredToSegment(leftRearPoint[0], leftRearPoint[1], track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1])
                        < TrigMath.square(trackClearance)) {
                    leftLanded = true;
                    airborne = false;
                    if (leftSlide > 0) {
                        turnState = -1;
                    } else if (rightSlide > 0) {
                        turnState = 1;
                    }
                    if (bounceTimer == 0) {
                        bounceTimer = 15;
                    }
                    if (airFrames > 10) {
                        int slope;
                        if ((slope = TrigMath.angleBetween(track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1])) < 0) {
                            slope += 360;
                        }
                        if (slope > 360) {
                            slope -= 360;
                        }
                        if (steerHeading < 180 && steerHeading > (slope + 70) % 360) {
                            damage((byte) 15);
                        } else if (steerHeading < 180 && steerHeading > (slope + 60) % 360) {
                            damage((byte) 25);
                        } else if (steerHeading < 180 && steerHeading > (slope + 45) % 360) {
                            damage((byte) 35);
                        }
                    }
                    speed = maxSpeed >> 1;
                } else {
                    leftLanded = false;
                }
            }
            if (frontRightWheel[0] > track.fixedX[segment] && frontRightWheel[0] < track.fixedX[segment + 1]) {
                if (TrigMath.distanceSquaredToSegment(rightRearPoint[0], rightRearPoint[1], track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1])
                        < TrigMath.square(trackClearance)) {
                    rightLanded = true;
                    airborne = false;
                    if (leftSlide > 0) {
                        turnState = -1;
                    } else if (rightSlide > 0) {
                        turnState = 1;
                    }
                    if (bounceTimer == 0) {
                        bounceTimer = 15;
                    }
                    if (airFrames > 10) {
                        int slope = TrigMath.angleBetween(track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1]);
                        if (steerHeading > 180 && steerHeading < (slope + 290) % 360) {
                            damage((byte) 35);
                        } else if (steerHeading > 180 && steerHeading < (slope + 300) % 360) {
                            damage((byte) 25);
                        } else if (steerHeading > 180 && steerHeading < (slope + 315) % 360) {
                            damage((byte) 15);
                        }
                    }
                    speed = maxSpeed >> 1;
                } else {
                    rightLanded = false;
                }
            }
            if (!rightLanded && !leftLanded) {
                if (rearRightWheel[0] > track.fixedX[segment] && rearRightWheel[0] < track.fixedX[segment + 1]
                        && TrigMath.segmentSide(rearRightWheel[0], rearRightWheel[1], track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1]) == -1) {
                    hitObstacle = true;
                    collisionSegIndex = segment;
                    if (hitCount < 3) {
                        long[] push = TrigMath.normalizeDirection(track.fixedX[collisionSegIndex], track.fixedY[collisionSegIndex], track.fixedX[collisionSegIndex + 1], track.fixedY[collisionSegIndex + 1], rearRightWheel[0], rearRightWheel[1]);
                        push[1] = push[1] * 3L;
                        rearRightWheel[1] -= push[1];
                        frontRightWheel[1] -= push[1];
                        rightRearPoint[1] -= push[1];
                        rearLeftWheel[1] -= push[1];
                        frontLeftWheel[1] -= push[1];
                        leftRearPoint[1] -= push[1];
                        frontPoint[1] -= push[1];
                        bottomPoint[1] -= push[1];
                        centerY -= push[1];
                        hitCount++;
                        bodyInGround = true;
                        damage((byte) 50);
                        if (hitCount == 3) {
                            airborne = false;
                            game.health = 0;
                            startCrash();
                        }
                    }
                }
                if (rearLeftWheel[0] > track.fixedX[segment] && rearLeftWheel[0] < track.fixedX[segment + 1]
                        && TrigMath.segmentSide(rearLeftWheel[0], rearLeftWheel[1], track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1]) == -1) {
                    hitObstacle = true;
                    collisionSegIndex = segment;
                    if (hitCount < 3) {
                        long[] push = TrigMath.normalizeDirection(track.fixedX[collisionSegIndex], track.fixedY[collisionSegIndex], track.fixedX[collisionSegIndex + 1], track.fixedY[collisionSegIndex + 1], rearLeftWheel[0], rearLeftWheel[1]);
                        push[1] = push[1] * 3L;
                        rearRightWheel[1] -= push[1];
                        frontRightWheel[1] -= push[1];
                        rightRearPoint[1] -= push[1];
                        rearLeftWheel[1] -= push[1];
                        frontLeftWheel[1] -= push[1];
                        leftRearPoint[1] -= push[1];
                        frontPoint[1] -= push[1];
                        bottomPoint[1] -= push[1];
                        centerY -= push[1];
                        hitCount++;
                        bodyInGround = true;
                        damage((byte) 50);
                        if (hitCount == 3) {
                            airborne = false;
                            game.health = 0;
                            startCrash();
                        }
                    }
                }
            }
        }
        if (!bodyInGround && hitObstacle) {
            airborne = false;
            game.health = 0;
            startCrash();
        }
        rightLanded = false;
        leftLanded = false;
    }

    // Splits the truck into two parts flying off in random directions
    private void startCrash() {
        leftDebrisAngle = heading + game.random.nextInt() % 30;
        if (leftDebrisAngle < 0) {
            leftDebrisAngle = 360 + leftDebrisAngle;
        }
        rightDebrisAngle = 180 - (heading + game.random.nextInt() % 30);
        if (rightDebrisAngle < 0) {
            rightDebrisAngle = 360 + rightDebrisAngle;
        }
        if (steerHeading <= 270 && steerHeading >= 90) {
            rightDebrisX = rightRearPoint[0];
            rightDebrisY = rightRearPoint[1];
            leftDebrisX = leftRearPoint[0];
            leftDebrisY = leftRearPoint[1];
        } else {
            leftDebrisX = rightRearPoint[0];
            leftDebrisY = rightRearPoint[1];
            rightDebrisX = leftRearPoint[0];
            rightDebrisY = leftRearPoint[1];
        }
        crashFrame = 1;
        rightDebrisSpeed = maxSpeed;
        leftDebrisSpeed = maxSpeed;
    }

    // Marks a pickup touched by a wheel; collectPickup() applies it
    private void checkPickups(long cameraX) {
        int wheelHeight = 3 * wheelWidth / 2;
        long leftX = TrigMath.fixedToInt(leftRearPoint[0]) - wheelWidth / 2;
        long leftY = TrigMath.fixedToInt(leftRearPoint[1]);
        long rightX = TrigMath.fixedToInt(rightRearPoint[0]) - wheelWidth / 2;
        long rightY = TrigMath.fixedToInt(rightRearPoint[1]);
        int screenOffset = 180 - TrigMath.fixedToInt(cameraX);
        for (int idx = 0; idx < track.mines.length; idx += 2) {
            if (rectsOverlap(track.mines[idx] + screenOffset, 520 - track.mines[idx + 1], 16L, 18L, 0L, 0L, 360L, 520L)) {
                if (rightX + wheelWidth >= track.mines[idx] && rightX + wheelWidth <= track.mines[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.mines[idx + 1]
                        && rightY < track.mines[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 1;
                    track.hitIndex = idx;
                } else if (leftX + wheelWidth >= track.mines[idx] && leftX <= track.mines[idx] + game.renderer.pickupSprite.getWidth(0) && leftY + wheelHeight > track.mines[idx + 1]
                        && leftY < track.mines[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 1;
                    track.hitIndex = idx;
                } else if (rightX + wheelWidth >= track.mines[idx] && rightX <= track.mines[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.mines[idx + 1]
                        && rightY < track.mines[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 1;
                    track.hitIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.repairKits.length; idx += 2) {
            if (rectsOverlap(track.repairKits[idx] + screenOffset, 520 - track.repairKits[idx + 1], 24L, 21L, 0L, 0L, 360L, 520L)) {
                if (rightX + wheelWidth >= track.repairKits[idx] && rightX + wheelWidth <= track.repairKits[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.repairKits[idx + 1]
                        && rightY < track.repairKits[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 5;
                    track.hitIndex = idx;
                } else if (leftX + wheelWidth >= track.repairKits[idx] && leftX <= track.repairKits[idx] + game.renderer.pickupSprite.getWidth(0) && leftY + wheelHeight > track.repairKits[idx + 1]
                        && leftY < track.repairKits[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 5;
                    track.hitIndex = idx;
                } else if (rightX + wheelWidth >= track.repairKits[idx] && rightX <= track.repairKits[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.repairKits[idx + 1]
                        && rightY < track.repairKits[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 5;
                    track.hitIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.bonuses.length; idx += 2) {
            if (rectsOverlap(track.bonuses[idx] + screenOffset, 520 - track.bonuses[idx + 1], 18L, 18L, 0L, 0L, 360L, 520L)) {
                if (rightX + wheelWidth >= track.bonuses[idx] && rightX + wheelWidth <= track.bonuses[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.bonuses[idx + 1]
                        && rightY < track.bonuses[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 3;
                    track.hitIndex = idx;
                } else if (leftX + wheelWidth >= track.bonuses[idx] && leftX <= track.bonuses[idx] + game.renderer.pickupSprite.getWidth(0) && leftY + wheelHeight > track.bonuses[idx + 1]
                        && leftY < track.bonuses[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 3;
                    track.hitIndex = idx;
                } else if (rightX + wheelWidth >= track.bonuses[idx] && rightX <= track.bonuses[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.bonuses[idx + 1]
                        && rightY < track.bonuses[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 3;
                    track.hitIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.gems.length; idx += 2) {
            if (rectsOverlap(track.gems[idx] + screenOffset, 520 - track.gems[idx + 1], 18L, 18L, 0L, 0L, 360L, 520L)) {
                if (rightX + wheelWidth >= track.gems[idx] && rightX + wheelWidth <= track.gems[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.gems[idx + 1]
                        && rightY < track.gems[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 4;
                    track.hitIndex = idx;
                } else if (leftX + wheelWidth >= track.gems[idx] && leftX <= track.gems[idx] + game.renderer.pickupSprite.getWidth(0) && leftY + wheelHeight > track.gems[idx + 1]
                        && leftY < track.gems[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 4;
                    track.hitIndex = idx;
                } else if (rightX + wheelWidth >= track.gems[idx] && rightX <= track.gems[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.gems[idx + 1]
                        && rightY < track.gems[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 4;
                    track.hitIndex = idx;
                }
            }
        }
        for (int idx = 0; idx < track.balloons.length; idx += 2) {
            if (rectsOverlap(track.balloons[idx] + screenOffset, 520 - track.balloons[idx + 1], 16L, 18L, 0L, 0L, 360L, 520L)) {
                if (rightX + wheelWidth >= track.balloons[idx] && rightX + wheelWidth <= track.balloons[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.balloons[idx + 1]
                        && rightY < track.balloons[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 2;
                    track.hitIndex = idx;
                } else if (leftX + wheelWidth >= track.balloons[idx] && leftX <= track.balloons[idx] + game.renderer.pickupSprite.getWidth(0) && leftY + wheelHeight > track.balloons[idx + 1]
                        && leftY < track.balloons[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 2;
                    track.hitIndex = idx;
                } else if (rightX + wheelWidth >= track.balloons[idx] && rightX <= track.balloons[idx] + game.renderer.pickupSprite.getWidth(0) && rightY + wheelHeight > track.balloons[idx + 1]
                        && rightY < track.balloons[idx + 1] + game.renderer.pickupSprite.getHeight(0)) {
                    track.hitType = 2;
                    track.hitIndex = idx;
                }
            }
        }
    }

    public final void collectPickup() {
        if (track.hitType == 1) {
            track.mineTimers[track.hitIndex] = System.currentTimeMillis();
            track.mineOffsets[track.hitIndex] = track.mines[track.hitIndex];
            track.mineOffsets[track.hitIndex + 1] = track.mines[track.hitIndex + 1];
            track.mines[track.hitIndex] = -1;
            track.mines[track.hitIndex + 1] = -1;
            track.hitType = 0;
            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_3];
            game.stepScores[ScreenRenderer.STAT_INDEX_3]++;
            damage((byte) 20);
            return;
        }
        if (track.hitType == 5) {
            track.repairKitTimers[track.hitIndex] = System.currentTimeMillis();
            track.repairKitOffsets[track.hitIndex] = track.repairKits[track.hitIndex];
            track.repairKitOffsets[track.hitIndex + 1] = track.repairKits[track.hitIndex + 1];
            track.repairKits[track.hitIndex] = -1;
            track.repairKits[track.hitIndex + 1] = -1;
            track.hitType = 0;
            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_4];
            game.health += 10;
            game.stepScores[ScreenRenderer.STAT_INDEX_4]++;
            if (game.health > maxHits[game.selectedTruck - 1] * 100 / 7) {
                game.health = maxHits[game.selectedTruck - 1] * 100 / 7;
                return;
            }
        } else {
            if (track.hitType == 3) {
                track.bonusTimers[track.hitIndex] = System.currentTimeMillis();
                track.bonusOffsets[track.hitIndex] = track.bonuses[track.hitIndex];
                track.bonusOffsets[track.hitIndex + 1] = track.bonuses[track.hitIndex + 1];
                track.bonuses[track.hitIndex] = -1;
                track.bonuses[track.hitIndex + 1] = -1;
                track.hitType = 0;
                game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_6];
                game.stepScores[ScreenRenderer.STAT_INDEX_6]++;
                return;
            }
            if (track.hitType == 4) {
                track.gemTimers[track.hitIndex] = System.currentTimeMillis();
                track.gemOffsets[track.hitIndex] = track.gems[track.hitIndex];
                track.gemOffsets[track.hitIndex + 1] = track.gems[track.hitIndex + 1];
                track.gems[track.hitIndex] = -1;
                track.gems[track.hitIndex + 1] = -1;
                track.hitType = 0;
                game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_5];
                game.stepScores[ScreenRenderer.STAT_INDEX_5]++;
                return;
            }
            if (track.hitType == 2) {
                track.enemyTimers[track.hitIndex] = System.currentTimeMillis();
                track.enemyRiseOffsets[track.hitIndex] = track.balloons[track.hitIndex];
                track.enemyRiseOffsets[track.hitIndex + 1] = track.balloons[track.hitIndex + 1];
                track.enemyBase[track.hitIndex / 2] = track.balloons[track.hitIndex + 1];
                track.enemyArcOffsets[track.hitIndex] = track.balloons[track.hitIndex];
                track.enemyArcOffsets[track.hitIndex + 1] = track.balloons[track.hitIndex + 1];
                track.balloons[track.hitIndex] = -1;
                track.balloons[track.hitIndex + 1] = -1;
                track.hitType = 0;
                game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_7];
                game.stepScores[ScreenRenderer.STAT_INDEX_7]++;
            }
        }
    }

    // Rebuilds the body points around a pivot wheel (-1 left pivot, 0 center, 1 right pivot)
    private void repositionWheels(int side, long pivotX, long pivotY, int angle) {
        switch (side) {
            case -1:
                frontPoint = TrigMath.rotatePoint(pivotX + (wheelBase >> 1), pivotY + frontOffset, angle, pivotX, pivotY);
                rightRearPoint = TrigMath.rotatePoint(pivotX + wheelBase, pivotY + (rightWheelLift << 10), angle, pivotX, pivotY);
                rearLeftWheel = TrigMath.rotatePoint(pivotX, pivotY + (leftWheelLift << 10) + 3L * suspensionOffset, angle, pivotX, pivotY);
                rearRightWheel = TrigMath.rotatePoint(pivotX + wheelBase, pivotY + (rightWheelLift << 10) + 3L * suspensionOffset, angle, pivotX, pivotY);
                break;
            case 0:
                frontPoint = TrigMath.rotatePoint(pivotX, pivotY + frontOffset + suspensionOffset, angle, pivotX, pivotY);
                frontLeftWheel = TrigMath.rotatePoint(pivotX - (wheelBase >> 1), pivotY + (leftWheelLift << 10) + suspensionOffset, angle, pivotX, pivotY);
                frontRightWheel = TrigMath.rotatePoint(pivotX + (wheelBase >> 1), pivotY + (rightWheelLift << 10) + suspensionOffset, angle, pivotX, pivotY);
                rearLeftWheel = TrigMath.rotatePoint(pivotX - (wheelBase >> 2), pivotY + (leftWheelLift << 10) + 3L * suspensionOffset, angle, pivotX, pivotY);
                rearRightWheel = TrigMath.rotatePoint(pivotX + (wheelBase >> 2), pivotY + (rightWheelLift << 10) + 3L * suspensionOffset, angle, pivotX, pivotY);
                break;
            case 1:
                frontPoint = TrigMath.rotatePoint(pivotX - (wheelBase >> 1), pivotY + frontOffset, angle, pivotX, pivotY);
                leftRearPoint = TrigMath.rotatePoint(pivotX - wheelBase, pivotY + (leftWheelLift << 10), angle, pivotX, pivotY);
                rearLeftWheel = TrigMath.rotatePoint(pivotX - wheelBase, pivotY + (leftWheelLift << 10) + 3L * suspensionOffset, angle, pivotX, pivotY);
                rearRightWheel = TrigMath.rotatePoint(pivotX, pivotY + (rightWheelLift << 10) + 3L * suspensionOffset, angle, pivotX, pivotY);
                break;
            default:
                break;
        }
        bottomPoint = TrigMath.rotatePoint(frontPoint[0], frontPoint[1] - 3072L + suspensionOffset, angle, frontPoint[0], frontPoint[1]);
        centerX = (rightRearPoint[0] + leftRearPoint[0]) / 2L;
        centerY = (rightRearPoint[1] + leftRearPoint[1]) / 2L;
    }

    // Rolling with slope friction; while driving or landed, gravity is switched off
    private void applyDrag() {
        if (!throttleKey && !brakeKey && !rightLanded && !leftLanded) {
            if (heading > 20 && heading < 90) {
                if (speed > 0L) {
                    speed -= (TrigMath.sin(heading) << 10 >> 10) / 2L;
                } else {
                    speed -= (TrigMath.sin(heading) << 10 >> 10) / 4L;
                }
            } else if (heading > 270 && heading < 350) {
                if (speed < 0L) {
                    speed -= (TrigMath.sin(180 - heading) << 10 >> 10) / 2L;
                } else {
                    speed -= (TrigMath.sin(180 - heading) << 10 >> 10) / 4L;
                }
            } else if (heading <= 20 || heading >= 350) {
                speed -= speed / 6L;
            }
            frontRightWheel[0] += TrigMath.cos(heading) * speed >> 10;
            frontRightWheel[1] += TrigMath.sin(heading) * speed >> 10;
            frontLeftWheel[0] += TrigMath.cos(heading) * speed >> 10;
            frontLeftWheel[1] += TrigMath.sin(heading) * speed >> 10;
            rightRearPoint[0] += TrigMath.cos(heading) * speed >> 10;
            rightRearPoint[1] += TrigMath.sin(heading) * speed >> 10;
            leftRearPoint[0] += TrigMath.cos(heading) * speed >> 10;
            leftRearPoint[1] += TrigMath.sin(heading) * speed >> 10;
            rearRightWheel[0] += TrigMath.cos(heading) * speed >> 10;
            rearRightWheel[1] += TrigMath.sin(heading) * speed >> 10;
            rearLeftWheel[0] += TrigMath.cos(heading) * speed >> 10;
            rearLeftWheel[1] += TrigMath.sin(heading) * speed >> 10;
            frontPoint[0] += TrigMath.cos(heading) * speed >> 10;
            frontPoint[1] += TrigMath.sin(heading) * speed >> 10;
            bottomPoint[0] += TrigMath.cos(heading) * speed >> 10;
            bottomPoint[1] += TrigMath.sin(heading) * speed >> 10;
            centerX += TrigMath.cos(heading) * speed >> 10;
            centerY += TrigMath.sin(heading) * speed >> 10;
            return;
        }
        gravity = 0L;
    }

    // Keeps the slide offsets in step with the gap between wheel heading and body heading
    private void alignHeading(boolean keepBody) {
        rotateHeading(0);
        if (leftSlide > 0) {
            if (heading > 180 && steerHeading > 180 || heading < 180 && steerHeading < 180) {
                if (heading > steerHeading) {
                    steerHeading = heading;
                    leftSlide = 0;
                    return;
                }
                leftSlide = (short) (steerHeading - heading);
                return;
            }
            if (heading < steerHeading) {
                steerHeading = heading;
                leftSlide = 0;
                return;
            }
            leftSlide = (short) (360 - heading + steerHeading);
            return;
        }
        if (rightSlide > 0) {
            if (heading > 180 && steerHeading > 180 || heading < 180 && steerHeading < 180) {
                if (heading < steerHeading) {
                    steerHeading = heading;
                    rightSlide = 0;
                    return;
                }
                rightSlide = (short) (heading - steerHeading);
                return;
            }
            if (heading > steerHeading) {
                steerHeading = heading;
                rightSlide = 0;
                return;
            }
            rightSlide = (short) (360 - steerHeading + heading);
            return;
        }
        if (!keepBody) {
            steerHeading = heading;
        }
    }

    // Pushes the wheels out of the track, follows its slope and starts jumps off edges
    private void resolveTrackCollision() {
        long[] rightPush = new long[2];
        long[] leftPush = new long[2];
        for (int segment = 0; segment < track.fixedX.length - 1; segment++) {
            if (frontLeftWheel[0] < track.fixedX[segment] || frontLeftWheel[0] >= track.fixedX[segment + 1]) {
                continue;
            }
            long distance;
            if ((distance = TrigMath.distanceSquaredToSegment(frontLeftWheel[0], frontLeftWheel[1], track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1])) > 10L) {
                long[] normal = TrigMath.normalizeDirection(track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1], frontLeftWheel[0], frontLeftWheel[1]);
                leftPush[0] = normal[0] * (TrigMath.sqrt(distance) - trackClearance);
                leftPush[1] = normal[1] * (TrigMath.sqrt(distance) - trackClearance);
                leftPush[0] >>= 10;
                leftPush[1] >>= 10;
                rearSegIndex = segment;
            }
            if (!brakeKey && !throttleKey && segment < track.fixedX.length - 2) {
                int slope = TrigMath.angleBetween(track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1]);
                int nextSlope = TrigMath.angleBetween(track.fixedX[segment + 1], track.fixedY[segment + 1], track.fixedX[segment + 2], track.fixedY[segment + 2]);
                if (frontLeftWheel[0] + trackClearance > track.fixedX[segment + 1] && frontLeftWheel[0] - trackClearance < track.fixedX[segment + 1] && slope > 45 && slope < 90
                        && (nextSlope < 15 || nextSlope > 345)) {
                    leftPush[1] += (frontLeftWheel[1] - track.fixedY[segment + 1]) / 2L;
                }
                if (frontLeftWheel[0] + trackClearance > track.fixedX[segment + 1] && frontLeftWheel[0] - trackClearance < track.fixedX[segment + 1] && slope < -45 && slope > -90
                        && (nextSlope < 15 || nextSlope > 345)) {
                    leftPush[1] += trackClearance / 4L;
                    frontLeftWheel[0] += trackClearance / 3L;
                }
            }
            break;
        }
        for (int segment = 0; segment < track.fixedX.length - 1; segment++) {
            if (frontRightWheel[0] <= track.fixedX[segment] || frontRightWheel[0] > track.fixedX[segment + 1]) {
                continue;
            }
            long distance;
            if ((distance = TrigMath.distanceSquaredToSegment(frontRightWheel[0], frontRightWheel[1], track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1])) > 10L) {
                long[] normal = TrigMath.normalizeDirection(track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1], frontRightWheel[0], frontRightWheel[1]);
                rightPush[0] = normal[0] * (TrigMath.sqrt(distance) - trackClearance);
                rightPush[1] = normal[1] * (TrigMath.sqrt(distance) - trackClearance);
                rightPush[0] >>= 10;
                rightPush[1] >>= 10;
                frontSegIndex = segment;
            }
            if (!brakeKey && !throttleKey && segment > 0 && segment < track.fixedX.length - 1) {
                int previousSlope = TrigMath.angleBetween(track.fixedX[segment - 1], track.fixedY[segment - 1], track.fixedX[segment], track.fixedY[segment]);
                int slope = TrigMath.angleBetween(track.fixedX[segment], track.fixedY[segment], track.fixedX[segment + 1], track.fixedY[segment + 1]);
                if (frontRightWheel[0] + trackClearance > track.fixedX[segment] && frontRightWheel[0] - trackClearance < track.fixedX[segment] && slope < -45 && slope > -90
                        && (previousSlope < 15 || previousSlope > 345)) {
                    rightPush[1] += (frontRightWheel[1] - track.fixedY[segment]) / 2L;
                }
                if (frontRightWheel[0] + trackClearance > track.fixedX[segment] && frontRightWheel[0] - trackClearance < track.fixedX[segment] && slope > 45 && slope < 90
                        && (previousSlope < 15 || previousSlope > 345)) {
                    rightPush[1] += trackClearance / 4L;
                    frontRightWheel[0] -= trackClearance / 3L;
                }
            }
            break;
        }
        if (rearSegIndex == frontSegIndex) {
            frontLeftWheel[1] -= leftPush[1];
            frontRightWheel[1] -= rightPush[1];
            if (turnState != -1 || steerHeading == heading || steerHeading == heading + 1) {
                leftRearPoint[1] -= leftPush[1];
            }
            if (turnState != 1 || steerHeading == heading || steerHeading == heading - 1) {
                rightRearPoint[1] -= rightPush[1];
            }
            heading = TrigMath.angleBetween(track.fixedX[frontSegIndex], track.fixedY[frontSegIndex], track.fixedX[frontSegIndex + 1], track.fixedY[frontSegIndex + 1]);
            alignHeading(false);
            rotateHeading(0);
            centerX = (frontRightWheel[0] + frontLeftWheel[0]) / 2L;
            centerY = (frontRightWheel[1] + frontLeftWheel[1]) / 2L;
            frontLeftWheel[0] = centerX - (TrigMath.cos(heading) * (wheelBase / 2L) >> 10);
            frontLeftWheel[1] = centerY - (TrigMath.sin(heading) * (wheelBase / 2L) >> 10);
            frontRightWheel[0] = centerX + (TrigMath.cos(heading) * (wheelBase / 2L) >> 10);
            frontRightWheel[1] = centerY + (TrigMath.sin(heading) * (wheelBase / 2L) >> 10);
            centerX = (rightRearPoint[0] + leftRearPoint[0]) / 2L;
            centerY = (rightRearPoint[1] + leftRearPoint[1]) / 2L;
            leftRearPoint[0] = centerX - (TrigMath.cos(steerHeading) * (wheelBase / 2L) >> 10);
            leftRearPoint[1] = centerY - (TrigMath.sin(steerHeading) * (wheelBase / 2L) >> 10);
            rightRearPoint[0] = centerX + (TrigMath.cos(steerHeading) * (wheelBase / 2L) >> 10);
            rightRearPoint[1] = centerY + (TrigMath.sin(steerHeading) * (wheelBase / 2L) >> 10);
            if (speed > 0L) {
                if (TrigMath.angleBetween(track.fixedX[frontSegIndex], track.fixedY[frontSegIndex], track.fixedX[frontSegIndex + 1], track.fixedY[frontSegIndex + 1]) > 45 && speed > maxSpeed / 2L) {
                }
            } else if (TrigMath.angleBetween(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1]) < -45
                    && speed < -maxSpeed / 2L) {
            }
        } else {
            if (frontSegIndex - rearSegIndex >= 2) {
                if (headingVector[0] > 0L && track.fixedY[frontSegIndex + 1] <= track.fixedY[frontSegIndex] && speed > maxSpeed / 3L && (steerHeading < 80 || steerHeading > 345)
                        && TrigMath.angleBetween(track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1], track.fixedX[rearSegIndex + 2], track.fixedY[rearSegIndex + 2]) < 0) {
                    long distance;
                    if ((distance = TrigMath.distanceSquaredToSegment(frontRightWheel[0], frontRightWheel[1], track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1],
                            track.fixedY[rearSegIndex + 1])) > 10L) {
                        long[] normal = TrigMath.normalizeDirection(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1], frontRightWheel[0], frontRightWheel[1]);
                        rightPush[0] = normal[0] * (TrigMath.sqrt(distance) - trackClearance);
                        rightPush[1] = normal[1] * (TrigMath.sqrt(distance) - trackClearance);
                        rightPush[0] >>= 10;
                        rightPush[1] >>= 10;
                    }
                    long leftDistance;
                    if ((leftDistance = TrigMath.distanceSquaredToSegment(frontLeftWheel[0], frontLeftWheel[1], track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1],
                            track.fixedY[rearSegIndex + 1])) > 10L) {
                        long[] normal = TrigMath.normalizeDirection(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1], frontLeftWheel[0], frontLeftWheel[1]);
                        leftPush[0] = normal[0] * (TrigMath.sqrt(leftDistance) - trackClearance);
                        leftPush[1] = normal[1] * (TrigMath.sqrt(leftDistance) - trackClearance);
                        leftPush[0] >>= 10;
                        leftPush[1] >>= 10;
                    }
                    frontLeftWheel[1] -= leftPush[1];
                    frontRightWheel[1] -= rightPush[1];
                    if (turnState != -1 || steerHeading == heading || steerHeading == heading + 1) {
                        leftRearPoint[1] -= leftPush[1];
                    }
                    if (turnState != 1 || steerHeading == heading || steerHeading == heading - 1) {
                        rightRearPoint[1] -= rightPush[1];
                    }
                    heading = TrigMath.angleBetween(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1]);
                    alignHeading(false);
                    rotateHeading(0);
                } else if (speed <= maxSpeed / 3L) {
                    boolean flat = true;
                    int segment = rearSegIndex;
                    while (segment <= frontSegIndex) {
                        if (track.fixedY[segment + 1] - track.fixedY[segment] <= trackClearance && track.fixedY[segment] - track.fixedY[segment + 1] <= trackClearance) {
                            segment++;
                            continue;
                        }
                        flat = false;
                        // A tall, short step throws the truck into the air
                        if ((track.fixedY[segment + 1] - track.fixedY[segment] > 65536L || track.fixedY[segment] - track.fixedY[segment + 1] > 65536L)
                                && track.fixedX[segment + 1] - track.fixedX[segment] < 16384L) {
                            airborne = true;
                            jumpSpeed = 10000L;
                            jumpGravity = 1024L;
                            if (speed > 0L) {
                                centerX += 16384L;
                                steerHeading = 310;
                                heading = 310;
                                rotateHeading(0);
                                jumpHeading = 310;
                            } else {
                                centerX -= 16384L;
                                steerHeading = 60;
                                heading = 60;
                                rotateHeading(0);
                                jumpHeading = 240;
                            }
                            TrigMath.cos(jumpHeading);
                            TrigMath.sin(jumpHeading);
                            airFrames = -3;
                            launchX = centerX;
                            launchY = centerY;
                            if (throttleKey) {
                                wasThrottle = true;
                            } else {
                                wasThrottle = false;
                            }
                            if (brakeKey) {
                                wasBrake = true;
                                return;
                            }
                            wasBrake = false;
                            return;
                        }
                        break;
                    }
                    if (flat) {
                        long distance;
                        if ((distance = TrigMath.distanceSquaredToSegment(frontRightWheel[0], frontRightWheel[1], track.fixedX[rearSegIndex],
                                Math.max(track.fixedY[rearSegIndex], track.fixedY[rearSegIndex + 1]), track.fixedX[frontSegIndex + 1],
                                Math.max(track.fixedY[frontSegIndex], track.fixedY[frontSegIndex + 1]))) > 10L) {
                            long[] normal = TrigMath.normalizeDirection(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[frontSegIndex + 1],
                                    Math.max(track.fixedY[frontSegIndex], track.fixedY[frontSegIndex + 1]), frontRightWheel[0], frontRightWheel[1]);
                            rightPush[0] = normal[0] * (TrigMath.sqrt(distance) - trackClearance);
                            rightPush[1] = normal[1] * (TrigMath.sqrt(distance) - trackClearance);
                            rightPush[0] >>= 10;
                            rightPush[1] >>= 10;
                        }
                        long leftDistance;
                        if ((leftDistance = TrigMath.distanceSquaredToSegment(frontLeftWheel[0], frontLeftWheel[1], track.fixedX[rearSegIndex],
                                Math.max(track.fixedY[rearSegIndex], track.fixedY[rearSegIndex + 1]), track.fixedX[frontSegIndex + 1],
                                Math.max(track.fixedY[frontSegIndex], track.fixedY[frontSegIndex + 1]))) > 10L) {
                            long[] normal = TrigMath.normalizeDirection(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[frontSegIndex + 1],
                                    Math.max(track.fixedY[frontSegIndex], track.fixedY[frontSegIndex + 1]), frontLeftWheel[0], frontLeftWheel[1]);
                            leftPush[0] = normal[0] * (TrigMath.sqrt(leftDistance) - trackClearance);
                            leftPush[1] = normal[1] * (TrigMath.sqrt(leftDistance) - trackClearance);
                            leftPush[0] >>= 10;
                            leftPush[1] >>= 10;
                        }
                        frontLeftWheel[1] -= leftPush[1];
                        frontRightWheel[1] -= rightPush[1];
                        if (turnState != -1 || steerHeading == heading || steerHeading == heading + 1) {
                            leftRearPoint[1] -= leftPush[1];
                        }
                        if (turnState != 1 || steerHeading == heading || steerHeading == heading - 1) {
                            rightRearPoint[1] -= rightPush[1];
                        }
                        heading = TrigMath.angleBetween(track.fixedX[rearSegIndex], Math.max(track.fixedY[rearSegIndex], track.fixedY[rearSegIndex + 1]),
                                track.fixedX[frontSegIndex + 1], Math.max(track.fixedY[frontSegIndex], track.fixedY[frontSegIndex + 1]));
                        alignHeading(false);
                        rotateHeading(0);
                    } else {
                        frontLeftWheel[1] -= leftPush[1];
                        frontRightWheel[1] -= rightPush[1];
                        if (turnState != -1 || steerHeading == heading || steerHeading == heading + 1) {
                            leftRearPoint[1] -= leftPush[1];
                        }
                        if (turnState != 1 || steerHeading == heading || steerHeading == heading - 1) {
                            rightRearPoint[1] -= rightPush[1];
                        }
                        if (speed > 0L) {
                            speed += 1024L;
                        } else {
                            speed -= 1024L;
                        }
                        heading = TrigMath.angleBetween(leftRearPoint[0], leftRearPoint[1], rightRearPoint[0], rightRearPoint[1]);
                        alignHeading(false);
                        rotateHeading(0);
                    }
                }
            } else {
                frontLeftWheel[1] -= leftPush[1];
                frontRightWheel[1] -= rightPush[1];
                if (turnState != -1 || steerHeading == heading || steerHeading == heading + 1) {
                    leftRearPoint[1] -= leftPush[1];
                }
                if (turnState != 1 || steerHeading == heading || steerHeading == heading - 1) {
                    rightRearPoint[1] -= rightPush[1];
                }
                if (speed > 0L) {
                    if (TrigMath.angleBetween(track.fixedX[frontSegIndex], track.fixedY[frontSegIndex], track.fixedX[frontSegIndex + 1], track.fixedY[frontSegIndex + 1]) >= 46 && speed > maxSpeed / 2L) {
                        heading = TrigMath.angleBetween(track.fixedX[frontSegIndex], track.fixedY[frontSegIndex], track.fixedX[frontSegIndex + 1], track.fixedY[frontSegIndex + 1]);
                        alignHeading(false);
                        rotateHeading(0);
                    } else {
                        heading = TrigMath.angleBetween(frontLeftWheel[0], frontLeftWheel[1], frontRightWheel[0], frontRightWheel[1]);
                        alignHeading(false);
                        rotateHeading(0);
                        if (heading > 180 && heading <= 314 && speed > maxSpeed / 2L && throttleKey) {
                            heading = TrigMath.angleBetween(track.fixedX[frontSegIndex], track.fixedY[frontSegIndex], track.fixedX[frontSegIndex + 1], track.fixedY[frontSegIndex + 1]);
                            alignHeading(false);
                            rotateHeading(0);
                        } else if (!throttleKey) {
                        }
                    }
                } else if (speed < 0L) {
                    if (TrigMath.angleBetween(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1]) <= -46
                            && speed < -(maxSpeed / 2L)) {
                        heading = TrigMath.angleBetween(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1]);
                        alignHeading(false);
                        rotateHeading(0);
                        if (brakeKey) {
                            centerX = track.fixedX[rearSegIndex + 1] - 45L * TrigMath.cos(heading);
                            centerY = track.fixedY[rearSegIndex + 1] - 45L * TrigMath.sin(heading);
                            frontLeftWheel = TrigMath.rotatePoint(centerX - (wheelBase >> 1), centerY + (leftWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
                            frontRightWheel = TrigMath.rotatePoint(centerX + (wheelBase >> 1), centerY + (rightWheelLift << 10) + suspensionOffset, heading, centerX, centerY);
                            centerX = track.fixedX[rearSegIndex + 1] - 45L * TrigMath.cos(steerHeading);
                            centerY = track.fixedY[rearSegIndex + 1] - 45L * TrigMath.sin(steerHeading);
                            frontPoint = TrigMath.rotatePoint(centerX, centerY + frontOffset + suspensionOffset, steerHeading, centerX, centerY);
                            leftRearPoint = TrigMath.rotatePoint(centerX - (wheelBase >> 1), centerY + (leftWheelLift << 10) + suspensionOffset, steerHeading, centerX, centerY);
                            rightRearPoint = TrigMath.rotatePoint(centerX + (wheelBase >> 1), centerY + (rightWheelLift << 10) + suspensionOffset, steerHeading, centerX, centerY);
                            bottomPoint = TrigMath.rotatePoint(frontPoint[0], frontPoint[1] - 3072L + suspensionOffset, steerHeading, frontPoint[0], frontPoint[1]);
                        }
                    } else {
                        heading = TrigMath.angleBetween(frontLeftWheel[0], frontLeftWheel[1], frontRightWheel[0], frontRightWheel[1]);
                        alignHeading(false);
                        rotateHeading(0);
                        if (heading >= 46 && heading < 180 && speed < -maxSpeed / 2L && brakeKey) {
                            heading = TrigMath.angleBetween(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1]);
                            alignHeading(false);
                            rotateHeading(0);
                        } else if (!brakeKey) {
                        }
                    }
                } else {
                    heading = TrigMath.angleBetween(frontRightWheel[0], frontRightWheel[1], frontLeftWheel[0], frontLeftWheel[1]);
                    alignHeading(false);
                    rotateHeading(0);
                }
            }
            rotateHeading(0);
            centerX = (frontRightWheel[0] + frontLeftWheel[0]) / 2L;
            centerY = (frontRightWheel[1] + frontLeftWheel[1]) / 2L;
            frontLeftWheel[0] = centerX - (TrigMath.cos(heading) * (wheelBase / 2L) >> 10);
            frontLeftWheel[1] = centerY - (TrigMath.sin(heading) * (wheelBase / 2L) >> 10);
            frontRightWheel[0] = centerX + (TrigMath.cos(heading) * (wheelBase / 2L) >> 10);
            frontRightWheel[1] = centerY + (TrigMath.sin(heading) * (wheelBase / 2L) >> 10);
            TrigMath.angleBetween(frontLeftWheel[0], frontLeftWheel[1], frontRightWheel[0], frontLeftWheel[1]);
            centerX = (rightRearPoint[0] + leftRearPoint[0]) / 2L;
            centerY = (rightRearPoint[1] + leftRearPoint[1]) / 2L;
            leftRearPoint[0] = centerX - (TrigMath.cos(steerHeading) * (wheelBase / 2L) >> 10);
            leftRearPoint[1] = centerY - (TrigMath.sin(steerHeading) * (wheelBase / 2L) >> 10);
            rightRearPoint[0] = centerX + (TrigMath.cos(steerHeading) * (wheelBase / 2L) >> 10);
            rightRearPoint[1] = centerY + (TrigMath.sin(steerHeading) * (wheelBase / 2L) >> 10);
            int rearSlope = TrigMath.angleBetween(track.fixedX[rearSegIndex], track.fixedY[rearSegIndex], track.fixedX[rearSegIndex + 1], track.fixedY[rearSegIndex + 1]);
            // Leaving a ramp or ledge fast enough starts a jump
            if ((headingVector[0] > 0L
                    && (track.fixedY[frontSegIndex + 1] <= track.fixedY[frontSegIndex] || track.fixedY[frontSegIndex - 1] > track.fixedY[frontSegIndex] && track.fixedY[frontSegIndex - 1] > track.fixedY[frontSegIndex + 1])
                    || headingVector[0] < 0L && track.fixedY[rearSegIndex] < track.fixedY[rearSegIndex + 1]) && speed > maxSpeed / 3L && (rearSlope > 35 && rearSlope < 90
                    && frontSegIndex - rearSegIndex < 2
                    || rearSlope > 25 && rearSlope < 90 && TrigMath.fixedToInt(track.fixedX[rearSegIndex + 1] - track.fixedX[rearSegIndex]) >= 40 || (rearSlope >= -5
                    && rearSlope <= 5 || rearSlope >= 358 && rearSlope <= 360)
                    && (track.fixedY[frontSegIndex - 1] > track.fixedY[frontSegIndex] + suspensionOffset || track.fixedY[rearSegIndex + 1] > track.fixedY[frontSegIndex] + suspensionOffset))
                    && (steerHeading < 80 || steerHeading > 345)) {
                airborne = true;
                jumpSpeed = speed;
                jumpGravity = 1024L;
                jumpHeading = rearSlope;
                if (jumpHeading > 340 && jumpHeading < 360) {
                    jumpHeading = 0;
                    rightWheelLift = 0;
                    leftWheelLift = 0;
                }
                TrigMath.cos(jumpHeading);
                TrigMath.sin(jumpHeading);
                airFrames = 0;
                launchX = centerX;
                launchY = centerY;
                if (throttleKey) {
                    wasThrottle = true;
                } else {
                    wasThrottle = false;
                }
                if (brakeKey) {
                    wasBrake = true;
                } else {
                    wasBrake = false;
                }
            }
        }
        if (leftSlide == 0) {
            rightRearPoint[0] = frontRightWheel[0];
            rightRearPoint[1] = frontRightWheel[1];
        }
        if (rightSlide == 0) {
            leftRearPoint[0] = frontLeftWheel[0];
            leftRearPoint[1] = frontLeftWheel[1];
        }
        centerX = (rightRearPoint[0] + leftRearPoint[0]) / 2L;
        centerY = (rightRearPoint[1] + leftRearPoint[1]) / 2L;
        rearLeftWheel = TrigMath.rotatePoint(centerX - (wheelBase >> 2), centerY + (leftWheelLift << 10) + 3L * suspensionOffset, steerHeading, centerX, centerY);
        rearRightWheel = TrigMath.rotatePoint(centerX + (wheelBase >> 2), centerY + (rightWheelLift << 10) + 3L * suspensionOffset, steerHeading, centerX, centerY);
        frontPoint = TrigMath.rotatePoint(centerX, centerY + frontOffset, steerHeading, centerX, centerY);
        bottomPoint = TrigMath.rotatePoint(frontPoint[0], frontPoint[1] - 3072L + suspensionOffset, steerHeading, frontPoint[0], frontPoint[1]);
        if (frontLeftWheel[1] < track.fixedY[rearSegIndex] + 50L && frontLeftWheel[1] > track.fixedY[rearSegIndex] - 50L) {
            frontLeftWheel[1] += trackClearance;
        }
        if (frontRightWheel[1] < track.fixedY[frontSegIndex] + 50L && frontRightWheel[1] > track.fixedY[frontSegIndex] - 50L) {
            frontRightWheel[1] += trackClearance;
        }
    }

    // Drives over obstacles: wheels follow their crushed profile and crush them further
    private void handleScenery() {
        int screenOffset = 180 - TrigMath.fixedToInt(this.centerX);
        for (int idx = 0; idx < track.cars.length; idx += 2) {
            if (rectsOverlap(track.cars[idx] + screenOffset, 520 - track.cars[idx + 1], 32L, 32L, 0L, 0L, 360L, 520L)) {
                if (leftRearPoint[0] >= track.cars[idx] << 10 && leftRearPoint[0] < (track.cars[idx] + carProfiles[0].length) << 10) {
                    int column = (int) (leftRearPoint[0] >> 10) - track.cars[idx];
                    leftRearPoint[1] = ((track.cars[idx + 1] + carProfiles[track.carCrush[idx / 2] / 10][column] - 21) << 10) + trackClearance;
                    frontLeftWheel[1] = ((track.cars[idx + 1] + carProfiles[track.carCrush[idx / 2] / 10][column] - 21) << 10) + trackClearance;
                    onObstacle = true;
                    leftOnObstacle = true;
                    if (track.carCrush[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.carCrush[idx / 2]++;
                        } else {
                            track.carCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(track.cars[idx] + screenOffset, 520 - track.cars[idx + 1], 90, 120, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.carCrush[idx / 2] > 20 && !track.carCounted[idx / 2]) {
                            track.carCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_0]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_0];
                        }
                    }
                }
                if (rightRearPoint[0] >= track.cars[idx] << 10 && rightRearPoint[0] < (track.cars[idx] + carProfiles[0].length) << 10) {
                    int column = (int) (rightRearPoint[0] >> 10) - track.cars[idx];
                    rightRearPoint[1] = ((track.cars[idx + 1] + carProfiles[track.carCrush[idx / 2] / 10][column] - 21) << 10) + trackClearance;
                    frontRightWheel[1] = ((track.cars[idx + 1] + carProfiles[track.carCrush[idx / 2] / 10][column] - 21) << 10) + trackClearance;
                    onObstacle = true;
                    if (track.carCrush[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.carCrush[idx / 2]++;
                        } else {
                            track.carCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(track.cars[idx] + screenOffset, 520 - track.cars[idx + 1], 60, 90, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.carCrush[idx / 2] > 20 && !track.carCounted[idx / 2]) {
                            track.carCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_0]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_0];
                        }
                    }
                }
            }
        }
        screenOffset = 180 - TrigMath.fixedToInt(this.centerX);
        for (int idx = 0; idx < track.vans.length; idx += 2) {
            if (rectsOverlap(track.vans[idx] + screenOffset, 520 - track.vans[idx + 1], 32L, 22L, 0L, 0L, 360L, 520L)) {
                if (leftRearPoint[0] >= track.vans[idx] << 10 && leftRearPoint[0] < (track.vans[idx] + vanProfiles[0].length) << 10) {
                    int column = (int) (leftRearPoint[0] >> 10) - track.vans[idx];
                    leftRearPoint[1] = ((track.vans[idx + 1] + vanProfiles[track.vanCrush[idx / 2] / 10][column] - 22) << 10) + trackClearance;
                    frontLeftWheel[1] = ((track.vans[idx + 1] + vanProfiles[track.vanCrush[idx / 2] / 10][column] - 22) << 10) + trackClearance;
                    onObstacle = true;
                    leftOnObstacle = true;
                    if (track.vanCrush[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.vanCrush[idx / 2]++;
                        } else {
                            track.vanCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(screenOffset + track.vans[idx], 520 - track.vans[idx + 1], 90, 120, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.vanCrush[idx / 2] > 20 && !track.vanCounted[idx / 2]) {
                            track.vanCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_8]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_8];
                        }
                    }
                }
                if (rightRearPoint[0] >= track.vans[idx] << 10 && rightRearPoint[0] < (track.vans[idx] + vanProfiles[0].length) << 10) {
                    int column = (int) (rightRearPoint[0] >> 10) - track.vans[idx];
                    rightRearPoint[1] = ((track.vans[idx + 1] + vanProfiles[track.vanCrush[idx / 2] / 10][column] - 22) << 10) + trackClearance;
                    frontRightWheel[1] = ((track.vans[idx + 1] + vanProfiles[track.vanCrush[idx / 2] / 10][column] - 22) << 10) + trackClearance;
                    onObstacle = true;
                    if (track.vanCrush[idx / 2] < 28) {
                        if (speed > maxSpeed / 2L) {
                            track.vanCrush[idx / 2]++;
                        } else {
                            track.vanCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(screenOffset + track.vans[idx], 520 - track.vans[idx + 1], 60, 90, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.vanCrush[idx / 2] > 20 && !track.vanCounted[idx / 2]) {
                            track.vanCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_8]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_8];
                        }
                    }
                }
            }
        }
        screenOffset = 180 - TrigMath.fixedToInt(this.centerX);
        for (int idx = 0; idx < track.buses.length; idx += 2) {
            if (rectsOverlap(track.buses[idx] + screenOffset, 520 - track.buses[idx + 1], 32L, 39L, 0L, 0L, 360L, 520L)) {
                if (leftRearPoint[0] >= track.buses[idx] << 10 && leftRearPoint[0] < (track.buses[idx] + busProfiles[0].length) << 10) {
                    int column = (int) (leftRearPoint[0] >> 10) - track.buses[idx];
                    leftRearPoint[1] = ((track.buses[idx + 1] + busProfiles[track.busCrush[idx / 2] / 20][column] - 39) << 10) + trackClearance;
                    frontLeftWheel[1] = ((track.buses[idx + 1] + busProfiles[track.busCrush[idx / 2] / 20][column] - 39) << 10) + trackClearance;
                    onObstacle = true;
                    leftOnObstacle = true;
                    if (track.busCrush[idx / 2] < 58) {
                        if (speed > maxSpeed / 2L) {
                            track.busCrush[idx / 2]++;
                        } else {
                            track.busCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(screenOffset + track.buses[idx], 520 - track.buses[idx + 1], 120, 150, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.busCrush[idx / 2] > 40 && !track.busCounted[idx / 2]) {
                            track.busCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_1]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_1];
                        }
                    }
                }
                if (rightRearPoint[0] >= track.buses[idx] << 10 && rightRearPoint[0] < (track.buses[idx] + busProfiles[0].length) << 10) {
                    int column = (int) (rightRearPoint[0] >> 10) - track.buses[idx];
                    rightRearPoint[1] = ((track.buses[idx + 1] + busProfiles[track.busCrush[idx / 2] / 20][column] - 39) << 10) + trackClearance;
                    frontRightWheel[1] = ((track.buses[idx + 1] + busProfiles[track.busCrush[idx / 2] / 20][column] - 39) << 10) + trackClearance;
                    onObstacle = true;
                    if (track.busCrush[idx / 2] < 58) {
                        if (speed > maxSpeed / 2L) {
                            track.busCrush[idx / 2]++;
                        } else {
                            track.busCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(screenOffset + track.buses[idx], 520 - track.buses[idx + 1], 30, 60, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.busCrush[idx / 2] > 40 && !track.busCounted[idx / 2]) {
                            track.busCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_1]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_1];
                        }
                    }
                }
            }
        }
        screenOffset = 180 - TrigMath.fixedToInt(this.centerX);
        for (int idx = 0; idx < track.trailers.length; idx += 2) {
            if (rectsOverlap(track.trailers[idx] + screenOffset, 520 - track.trailers[idx + 1], 79L, 42L, 0L, 0L, 360L, 520L)) {
                if (leftRearPoint[0] >= track.trailers[idx] << 10 && leftRearPoint[0] < (track.trailers[idx] + trailerProfiles[0].length) << 10) {
                    int column = (int) (leftRearPoint[0] >> 10) - track.trailers[idx];
                    leftRearPoint[1] = ((track.trailers[idx + 1] + trailerProfiles[track.trailerCrush[idx / 2] / 20][column] - 42) << 10) + trackClearance;
                    frontLeftWheel[1] = ((track.trailers[idx + 1] + trailerProfiles[track.trailerCrush[idx / 2] / 20][column] - 42) << 10) + trackClearance;
                    onObstacle = true;
                    leftOnObstacle = true;
                    if (track.trailerCrush[idx / 2] < 20) {
                        if (speed > maxSpeed / 2L) {
                            track.trailerCrush[idx / 2]++;
                        } else {
                            track.trailerCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(screenOffset + track.trailers[idx], 520 - track.trailers[idx + 1], 120, 150, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.trailerCrush[idx / 2] > 10 && !track.trailerCounted[idx / 2]) {
                            track.trailerCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_2]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_2];
                        }
                    }
                }
                if (rightRearPoint[0] >= track.trailers[idx] << 10 && rightRearPoint[0] < (track.trailers[idx] + trailerProfiles[0].length) << 10) {
                    int column = (int) (rightRearPoint[0] >> 10) - track.trailers[idx];
                    rightRearPoint[1] = ((track.trailers[idx + 1] + trailerProfiles[track.trailerCrush[idx / 2] / 20][column] - 42) << 10) + trackClearance;
                    frontRightWheel[1] = ((track.trailers[idx + 1] + trailerProfiles[track.trailerCrush[idx / 2] / 20][column] - 42) << 10) + trackClearance;
                    onObstacle = true;
                    if (track.trailerCrush[idx / 2] < 20) {
                        if (speed > maxSpeed / 2L) {
                            track.trailerCrush[idx / 2]++;
                        } else {
                            track.trailerCrush[idx / 2] += 2;
                        }
                        EffectPool.spawn(screenOffset + track.trailers[idx], 520 - track.trailers[idx + 1], 30, 60, 5, 10, 6, 1, 4000, 1, 0, true);
                        if (track.trailerCrush[idx / 2] > 10 && !track.trailerCounted[idx / 2]) {
                            track.trailerCounted[idx / 2] = true;
                            game.stepScores[ScreenRenderer.STAT_INDEX_2]++;
                            game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_2];
                        }
                    }
                }
            }
        }
        if (onObstacle) {
            heading = TrigMath.angleBetween(frontLeftWheel[0], frontLeftWheel[1], frontRightWheel[0], frontRightWheel[1]);
            steerHeading = TrigMath.angleBetween(leftRearPoint[0], leftRearPoint[1], rightRearPoint[0], rightRearPoint[1]);
            alignHeading(true);
            rotateHeading(0);
            this.centerX = (frontRightWheel[0] + frontLeftWheel[0]) / 2L;
            centerY = (frontRightWheel[1] + frontLeftWheel[1]) / 2L;
            frontLeftWheel[0] = this.centerX - (TrigMath.cos(heading) * (wheelBase / 2L) >> 10);
            frontLeftWheel[1] = centerY - (TrigMath.sin(heading) * (wheelBase / 2L) >> 10);
            frontRightWheel[0] = this.centerX + (TrigMath.cos(heading) * (wheelBase / 2L) >> 10);
            frontRightWheel[1] = centerY + (TrigMath.sin(heading) * (wheelBase / 2L) >> 10);
            this.centerX = (rightRearPoint[0] + leftRearPoint[0]) / 2L;
            centerY = (rightRearPoint[1] + leftRearPoint[1]) / 2L;
            leftRearPoint[0] = this.centerX - (TrigMath.cos(steerHeading) * (wheelBase / 2L) >> 10);
            leftRearPoint[1] = centerY - (TrigMath.sin(steerHeading) * (wheelBase / 2L) >> 10);
            rightRearPoint[0] = this.centerX + (TrigMath.cos(steerHeading) * (wheelBase / 2L) >> 10);
            rightRearPoint[1] = centerY + (TrigMath.sin(steerHeading) * (wheelBase / 2L) >> 10);
            frontPoint = TrigMath.rotatePoint(this.centerX, centerY + frontOffset, steerHeading, this.centerX, centerY);
            rearLeftWheel = TrigMath.rotatePoint(this.centerX - (wheelBase >> 2), centerY + (leftWheelLift << 10) + 3L * suspensionOffset, steerHeading, this.centerX, centerY);
            rearRightWheel = TrigMath.rotatePoint(this.centerX + (wheelBase >> 2), centerY + (rightWheelLift << 10) + 3L * suspensionOffset, steerHeading, this.centerX, centerY);
            bottomPoint = TrigMath.rotatePoint(frontPoint[0], frontPoint[1] - 3072L + suspensionOffset, steerHeading, frontPoint[0], frontPoint[1]);
            onObstacle = false;
            // Hitting an obstacle fast with the right wheels launches the truck
            if (speed > 3L * maxSpeed / 4L && !leftOnObstacle && steerHeading < 80) {
                airborne = true;
                jumpSpeed = speed;
                speed /= 3L;
                jumpGravity = 1024L;
                jumpHeading = 60;
                TrigMath.cos(jumpHeading);
                TrigMath.sin(jumpHeading);
                airFrames = 0;
                launchX = this.centerX;
                launchY = centerY;
                if (throttleKey) {
                    wasThrottle = true;
                } else {
                    wasThrottle = false;
                }
                if (brakeKey) {
                    wasBrake = true;
                } else {
                    wasBrake = false;
                }
                recovering = true;
            }
            leftOnObstacle = false;
            updateDisplayAngle();
        }
    }

    public final void spawnExplosion() {
        int screenOffset = 180 - TrigMath.fixedToInt(centerX);
        for (int particle = 0; particle < 30; particle++) {
            EffectPool.spawn(TrigMath.fixedToInt(centerX) + game.random.nextInt() % 140 + screenOffset,
                    520 - TrigMath.fixedToInt(centerY) - Math.abs(game.random.nextInt() % 346), 90, 120, 5, 10, 3, 1, 1000, 1, 255,
                    true);
            EffectPool.spawn(TrigMath.fixedToInt(centerX) + game.random.nextInt() % 140 + screenOffset,
                    520 - TrigMath.fixedToInt(centerY) - Math.abs(game.random.nextInt() % 346), 90, 120, 5, 10, 3, 1, 1000, 1,
                    16777215, true);
            EffectPool.spawn(TrigMath.fixedToInt(centerX) + game.random.nextInt() % 140 + screenOffset,
                    520 - TrigMath.fixedToInt(centerY) - Math.abs(game.random.nextInt() % 346), 90, 120, 5, 10, 3, 1, 1000, 1,
                    16711680, true);
            if (Math.abs(game.random.nextInt() % 5) == 2) {
                break;
            }
        }
    }

    // While in the air: wheels landing on obstacles crush them, the body hitting one crashes the truck
    private void checkAirObstacles() {
        int screenOffset = 180 - TrigMath.fixedToInt(centerX);
        try {
            for (int idx = 0; idx < track.cars.length; idx += 2) {
                if (rectsOverlap(TrigMath.fixedToInt(leftRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(leftRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.cars[idx] << 10) + screenOffset,
                        520 - (track.cars[idx + 1] - 21 + carProfiles[track.carCrush[idx / 2] / 10][16]), 32L,
                        carProfiles[track.carCrush[idx / 2] / 10][16])) {
                    crushObstacle(idx, (byte) 0);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rightRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(rightRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.cars[idx] << 10) + screenOffset,
                        520 - (track.cars[idx + 1] - 21 + carProfiles[track.carCrush[idx / 2] / 10][16]), 32L,
                        carProfiles[track.carCrush[idx / 2] / 10][16])) {
                    crushObstacle(idx, (byte) 0);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearLeftWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearLeftWheel[1]), 5L, 5L,
                        TrigMath.fixedToInt(track.cars[idx] << 10) + screenOffset,
                        520 - (track.cars[idx + 1] - 21 + carProfiles[track.carCrush[idx / 2] / 10][16]), 32L,
                        carProfiles[track.carCrush[idx / 2] / 10][16])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearRightWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearRightWheel[1]), 5L, 5L, TrigMath.fixedToInt(track.cars[idx] << 10) + screenOffset,
                        520 - (track.cars[idx + 1] - 21 + carProfiles[track.carCrush[idx / 2] / 10][16]), 32L,
                        carProfiles[track.carCrush[idx / 2] / 10][16])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
            }
            for (int idx = 0; idx < track.vans.length; idx += 2) {
                if (rectsOverlap(TrigMath.fixedToInt(leftRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(leftRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.vans[idx] << 10) + screenOffset,
                        520 - (track.vans[idx + 1] - 22 + vanProfiles[track.vanCrush[idx / 2] / 10][16]), 32L,
                        vanProfiles[track.vanCrush[idx / 2] / 10][16])) {
                    crushObstacle(idx, (byte) 1);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rightRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(rightRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.vans[idx] << 10) + screenOffset,
                        520 - (track.vans[idx + 1] - 22 + vanProfiles[track.vanCrush[idx / 2] / 10][16]), 32L,
                        vanProfiles[track.vanCrush[idx / 2] / 10][16])) {
                    crushObstacle(idx, (byte) 1);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearLeftWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearLeftWheel[1]), 5L, 5L,
                        TrigMath.fixedToInt(track.vans[idx] << 10) + screenOffset,
                        520 - (track.vans[idx + 1] - 22 + vanProfiles[track.vanCrush[idx / 2] / 10][16]), 32L,
                        vanProfiles[track.vanCrush[idx / 2] / 10][16])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearRightWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearRightWheel[1]), 5L, 5L, TrigMath.fixedToInt(track.vans[idx] << 10) + screenOffset,
                        520 - (track.vans[idx + 1] - 22 + vanProfiles[track.vanCrush[idx / 2] / 10][16]), 32L,
                        vanProfiles[track.vanCrush[idx / 2] / 10][16])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
            }
            for (int idx = 0; idx < track.buses.length; idx += 2) {
                if (rectsOverlap(TrigMath.fixedToInt(leftRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(leftRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.buses[idx] << 10) + screenOffset,
                        520 - (track.buses[idx + 1] - 39 + busProfiles[track.busCrush[idx / 2] / 20][16]), 32L,
                        busProfiles[track.busCrush[idx / 2] / 20][16])) {
                    crushObstacle(idx, (byte) 2);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rightRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(rightRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.buses[idx] << 10) + screenOffset,
                        520 - (track.buses[idx + 1] - 39 + busProfiles[track.busCrush[idx / 2] / 20][16]), 32L,
                        busProfiles[track.busCrush[idx / 2] / 20][16])) {
                    crushObstacle(idx, (byte) 2);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearLeftWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearLeftWheel[1]), 5L, 5L,
                        TrigMath.fixedToInt(track.buses[idx] << 10) + screenOffset,
                        520 - (track.buses[idx + 1] - 39 + busProfiles[track.busCrush[idx / 2] / 20][16]), 32L,
                        busProfiles[track.busCrush[idx / 2] / 20][16])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearRightWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearRightWheel[1]), 5L, 5L, TrigMath.fixedToInt(track.buses[idx] << 10) + screenOffset,
                        520 - (track.buses[idx + 1] - 39 + busProfiles[track.busCrush[idx / 2] / 20][16]), 32L,
                        busProfiles[track.busCrush[idx / 2] / 20][16])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
            }
            for (int idx = 0; idx < track.trailers.length; idx += 2) {
                if (rectsOverlap(TrigMath.fixedToInt(leftRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(leftRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.trailers[idx] << 10) + screenOffset,
                        520 - (track.trailers[idx + 1] - 42 + trailerProfiles[track.trailerCrush[idx / 2] / 20][39]), 79L, trailerProfiles[track.trailerCrush[idx / 2] / 20][39])) {
                    crushObstacle(idx, (byte) 3);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rightRearPoint[0]) + screenOffset, 520 - TrigMath.fixedToInt(rightRearPoint[1]), 11L, 11L,
                        TrigMath.fixedToInt(track.trailers[idx] << 10) + screenOffset,
                        520 - (track.trailers[idx + 1] - 42 + trailerProfiles[track.trailerCrush[idx / 2] / 20][39]), 79L, trailerProfiles[track.trailerCrush[idx / 2] / 20][39])) {
                    crushObstacle(idx, (byte) 3);
                    speed /= 2L;
                    airborne = false;
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearLeftWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearLeftWheel[1]), 5L, 5L,
                        TrigMath.fixedToInt(track.trailers[idx] << 10) + screenOffset,
                        520 - (track.trailers[idx + 1] - 42 + trailerProfiles[track.trailerCrush[idx / 2] / 20][39]), 79L, trailerProfiles[track.trailerCrush[idx / 2] / 20][39])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
                if (rectsOverlap(TrigMath.fixedToInt(rearRightWheel[0]) + screenOffset, 520 - TrigMath.fixedToInt(rearRightWheel[1]), 5L, 5L, TrigMath.fixedToInt(track.trailers[idx] << 10) + screenOffset,
                        520 - (track.trailers[idx + 1] - 42 + trailerProfiles[track.trailerCrush[idx / 2] / 20][39]), 79L, trailerProfiles[track.trailerCrush[idx / 2] / 20][39])) {
                    hitObstacle = true;
                    collisionSegIndex = idx;
                    airborne = false;
                    if (hitCount < 3) {
                        rearRightWheel[1] -= trackClearance / 2L;
                        frontRightWheel[1] -= trackClearance / 2L;
                        rightRearPoint[1] -= trackClearance / 2L;
                        rearLeftWheel[1] -= trackClearance / 2L;
                        frontLeftWheel[1] -= trackClearance / 2L;
                        leftRearPoint[1] -= trackClearance / 2L;
                        frontPoint[1] -= trackClearance / 2L;
                        bottomPoint[1] -= trackClearance / 2L;
                        centerY -= trackClearance / 2L;
                        hitCount++;
                        if (hitCount == 3) {
                            startCrash();
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    // Crushes an obstacle hit from the air (kind 0 car, 1 van, 2 bus, 3 trailer)
    private void crushObstacle(int index, byte kind) {
        switch (kind) {
            case 0:
                if (track.carCrush[index / 2] < 30) {
                    if (track.carCrush[index / 2] < 20 && !track.carCounted[index / 2]) {
                        track.carCounted[index / 2] = true;
                        game.stepScores[ScreenRenderer.STAT_INDEX_0]++;
                        game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_0];
                    }
                    track.carCrush[index / 2] = 29;
                    return;
                }
                break;
            case 1:
                if (track.vanCrush[index / 2] < 30) {
                    if (track.vanCrush[index / 2] < 20 && !track.vanCounted[index / 2]) {
                        track.vanCounted[index / 2] = true;
                        game.stepScores[ScreenRenderer.STAT_INDEX_8]++;
                        game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_8];
                    }
                    track.vanCrush[index / 2] = 29;
                    return;
                }
                break;
            case 2:
                if (track.busCrush[index / 2] < 35) {
                    if (track.busCrush[index / 2] < 40 && !track.busCounted[index / 2]) {
                        track.busCounted[index / 2] = true;
                        game.stepScores[ScreenRenderer.STAT_INDEX_1]++;
                        game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_1];
                    }
                    track.busCrush[index / 2] = 40;
                    return;
                }
                if (track.busCrush[index / 2] < 40 && !track.busCounted[index / 2]) {
                    track.busCounted[index / 2] = true;
                    game.stepScores[ScreenRenderer.STAT_INDEX_1]++;
                    game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_1];
                }
                track.busCrush[index / 2] = 59;
                return;
            case 3:
                if (track.trailerCrush[index / 2] < 35) {
                    track.trailerCrush[index / 2] = 30;
                    if (track.trailerCrush[index / 2] < 40 && !track.trailerCounted[index / 2]) {
                        track.trailerCounted[index / 2] = true;
                        game.stepScores[ScreenRenderer.STAT_INDEX_2]++;
                        game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_2];
                        return;
                    }
                    break;
                }
                track.trailerCrush[index / 2] = 59;
                if (track.trailerCrush[index / 2] < 40 && !track.trailerCounted[index / 2]) {
                    track.trailerCounted[index / 2] = true;
                    game.stepScores[ScreenRenderer.STAT_INDEX_2]++;
                    game.score += ScreenRenderer.statValues[ScreenRenderer.STAT_INDEX_2];
                }
                break;
            default:
                break;
        }
    }

    private static boolean rectsOverlap(long x1, long y1, long width1, long height1, long x2, long y2, long width2, long height2) {
        if (x1 + width1 > x2 && y1 + height1 > y2 && x2 + width2 > x1 && y2 + height2 > y1) {
            return true;
        }
        return false;
    }

    protected final void paint(Graphics graphics) {
        ScreenRenderer.clipScreen(graphics);
        int screenOffset = -TrigMath.fixedToInt(centerX) + 180;
        int rightX = TrigMath.fixedToInt(rightRearPoint[0]) + screenOffset;
        int rightY = 520 - TrigMath.fixedToInt(rightRearPoint[1]);
        int leftX = TrigMath.fixedToInt(leftRearPoint[0]) + screenOffset;
        int leftY = 520 - TrigMath.fixedToInt(leftRearPoint[1]);
        int bodyX = TrigMath.fixedToInt(frontPoint[0]) + screenOffset;
        int bodyY = 520 - TrigMath.fixedToInt(frontPoint[1]);
        int hingeX = TrigMath.fixedToInt(bottomPoint[0]) + screenOffset;
        int hingeY = 520 - TrigMath.fixedToInt(bottomPoint[1]);
        // Landing bounce of the body
        if (bounceTimer > 0 && crashFrame == 0) {
            if (bounceTimer == 15 || bounceTimer == 14 || bounceTimer == 13) {
                bodyY += (rightY - bodyY) / 2;
            }
            if (bounceTimer == 11) {
                bodyY -= (rightY - bodyY) / 2;
            }
            if (bounceTimer == 10) {
                int shift = (rightY - bodyY) / 2;
                bodyY -= rightY - bodyY;
                rightY -= shift;
                leftY -= shift;
            }
            if (bounceTimer == 9 || bounceTimer == 8 || bounceTimer == 7) {
                int shift = rightY - bodyY;
                bodyY -= shift;
                rightY -= shift;
                leftY -= shift;
            }
            if (bounceTimer == 6) {
                int shift = (rightY - bodyY) / 2;
                bodyY -= shift;
                rightY -= shift;
                leftY -= shift;
            }
            if (bounceTimer == 4 || bounceTimer == 3 || bounceTimer == 2) {
                bodyY += (rightY - bodyY) / 2;
            }
            bounceTimer--;
        }
        if (crashFrame == 0) {
            // Axle lines between the wheels
            graphics.setColor(0);
            graphics.drawLine(leftX - 1, leftY, hingeX - 1, hingeY);
            graphics.drawLine(leftX + 1, leftY, hingeX + 1, hingeY);
            graphics.drawLine(leftX, leftY + 1, hingeX, hingeY + 1);
            graphics.drawLine(leftX, leftY - 1, hingeX, hingeY - 1);
            graphics.drawLine(hingeX - 1, hingeY, rightX - 1, rightY);
            graphics.drawLine(hingeX + 1, hingeY, rightX + 1, rightY);
            graphics.drawLine(hingeX, hingeY + 1, rightX, rightY + 1);
            graphics.drawLine(hingeX, hingeY - 1, rightX, rightY - 1);
        }
        carSprite.drawFrame(graphics, displayAngle, bodyX, bodyY, 0);
        if (speed >= -1024L && speed <= 1024L) {
            wheelSprite.drawTimed(graphics, wheelAnimation, System.currentTimeMillis(), rightX, rightY, false, 0);
            wheelSprite.drawTimed(graphics, wheelAnimation, System.currentTimeMillis(), leftX, leftY, false, 0);
        } else {
            wheelSprite.drawTimed(graphics, wheelAnimation, System.currentTimeMillis(), rightX, rightY, true, 0);
            wheelSprite.drawTimed(graphics, wheelAnimation, System.currentTimeMillis(), leftX, leftY, true, 0);
        }
        if (speed < -6144L) {
            speed = -6144L;
        }
        EffectPool.update();
        if (game.State == GameScreen.ST_STAGES_WIN) {
            EffectPool.draw(graphics);
            return;
        }
        EffectPool.drawSprites(graphics, game.renderer.particleSprite);
    }

    // Body sprite frame from the body angle, 10 degrees per frame
    private void updateDisplayAngle() {
        int angle;
        if ((angle = 360 - steerHeading) < 0) {
            angle += 360;
        }
        displayAngle = (byte) (angle / 10);
        if (displayAngle != 0) {
            displayAngle = (byte) (36 - displayAngle);
        }
    }

    private void rotateHeading(int delta) {
        heading += delta;
        if (heading < 0) {
            heading += 360;
        }
        if (heading > 360) {
            heading -= 360;
        }
        if (steerHeading < 0) {
            steerHeading += 360;
        }
        if (steerHeading > 360) {
            steerHeading -= 360;
        }
    }

    private void setSteering(int offset) {
        steerHeading = heading + offset;
        if (steerHeading < 0) {
            steerHeading += 360;
        }
        if (steerHeading > 360) {
            steerHeading -= 360;
        }
    }

    private void damage(byte amount) {
        game.health -= amount;
        if (game.health < 0) {
            game.health = 0;
        } else if (game.health != 0) {
            timerDeadline = System.currentTimeMillis() + 1000L;
        }
        if (game.health == 0) {
            startCrash();
        }
        if (game.m_vibration) {
            game.vibrate();
        }
    }

    long centerX;
    long centerY;
    private long[] frontRightWheel;
    private long[] frontLeftWheel;
    private long[] rearRightWheel;
    private long[] rearLeftWheel;
    private long[] frontPoint;
    private long[] bottomPoint;
    private long[] headingVector;
    private long[] sideVector;
    long wheelBase;
    private long frontOffset;
    private long suspensionOffset;
    private int bounceTimer = 0;
    private long[] leftRearPoint;
    long[] rightRearPoint;
    long speed;
    private long gravity;
    private boolean rightLanded = false;
    private boolean leftLanded = false;
    private byte rightWheelLift = 0;
    private byte leftWheelLift = 0;
    private int heading;
    private int steerHeading;
    private int rightDebrisAngle;
    private int leftDebrisAngle;
    private long rightDebrisSpeed;
    private long leftDebrisSpeed;
    private long rightDebrisX;
    private long rightDebrisY;
    private long leftDebrisX;
    private long leftDebrisY;
    int crashFrame = 0;
    LevelMap track;
    private GameScreen game;
    private SpriteSet carSprite = null;
    private SpriteSet wheelSprite = null;
    public byte wheelWidth = 0;
    private long trackClearance = 0L;
    private byte wheelAnimation = 1;
    public boolean steerLeftKey = false;
    public boolean steerRightKey = false;
    public boolean throttleKey = false;
    public boolean brakeKey = false;
    protected boolean airborne = false;
    private long jumpSpeed;
    private boolean paused = false;
    public int blinkFrame = 0;
    public long timerDeadline;
    private long jumpGravity;
    private int jumpHeading;
    private long launchX;
    private long launchY;
    private boolean wasThrottle;
    private boolean wasBrake;
    private byte airFrames;
    private boolean hitObstacle = false;
    private byte hitCount;
    private int frontSegIndex = 0;
    private int rearSegIndex = 0;
    private int collisionSegIndex = 0;
    private byte displayAngle = 0;
    public byte turnState = 0;
    public static final int[] speedFactor = {5, 6, 6, 8, 7, 6, 7, 8, 8, 7};
    public static final int[] maxHits = {6, 6, 6, 6, 7, 8, 7, 7, 8, 8};
    public static final int[] steerStep = {5, 5, 6, 5, 6, 7, 8, 8, 8, 10};
    public static long maxSpeed;
    public static long brakeSpeed;
    private short leftSlide = 0;
    private short rightSlide = 0;
    private boolean skidFlag = false;
    // Surface heights of each obstacle kind per crush stage
    private static final byte[][] carProfiles = {{10, 11, 11, 13, 14, 16, 16, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
            17, 17, 17, 17, 17, 17, 16, 16, 14, 13, 11, 11, 10},
            {8, 9, 11, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
            14, 13, 11, 9, 8},
            {5, 5, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}};
    private static final byte[][] vanProfiles = {{10, 12, 14, 17, 18, 18, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
            20, 20, 20, 20, 20, 20, 19, 18, 17, 15, 13, 12, 10},
            {10, 12, 14, 17, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            17, 15, 13, 12, 10},
            {10, 11, 12, 13, 13, 14, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 14, 14,
            13, 13, 12, 11, 10}};
    private static final byte[][] busProfiles = {{25, 35, 36, 37, 38, 38, 38, 39, 39, 39, 39, 39, 39, 39, 39, 39, 39, 39, 39,
            39, 39, 39, 39, 39, 39, 39, 38, 38, 37, 36, 35, 22},
            {25, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28,
            27, 27, 27, 26, 22},
            {17, 17, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19,
            19, 18, 18, 17, 17}};
    private static final byte[][] trailerProfiles = {{20, 22, 24, 26, 27, 31, 32, 33, 34, 35, 36, 36, 36, 36, 36, 36, 36, 36, 36,
            36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36,
            36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 35, 34, 34, 34, 34, 34, 34, 33, 33, 33, 33, 33, 33, 33, 33, 33},
            {20, 22, 23, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
            20, 20, 20, 20, 20, 20, 20, 20, 20, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24,
            24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 23, 22, 20},
            {20, 22, 23, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
            20, 20, 20, 20, 20, 20, 20, 20, 20, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24,
            24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 23, 22, 20}};
    private boolean onObstacle = false;
    private boolean leftOnObstacle = false;
    private boolean recovering = false;

}
